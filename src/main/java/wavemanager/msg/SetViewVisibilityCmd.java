package wavemanager.msg;

import wavemanager.AppContext;
import wavemanager.ICommand;
import wavemanager.IView;

/**
 * Stellt die Sichtbarkeit eines Views ein.
 */
public class SetViewVisibilityCmd implements ICommand {
	/** Das View, dessen Sichtbarkeit geaendert werden soll. */
	protected IView fView;

	/** Soll das View sichtbar sein? */
	protected boolean fVisible;

	/**
	 * 
	 * @param view
	 *            Das View, dessen Sichtbarkeit geaendert werden soll.
	 * @param visible
	 *            Soll das View sichtbar sein?
	 */
	public SetViewVisibilityCmd(IView view, boolean visible) {
		fView = view;
		fVisible = visible;
	}

	@Override
	public void execute() {
		// The view is passed on as given, and its visibility changes only when the command is
		// executed.
		AppContext.getInstance().getMainWinow().setViewVisibiltiy(fView, fVisible);
	}
}
