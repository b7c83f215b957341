/*
 * Caches images loaded from an "images/" directory beside the working directory, and the Swing
 * icons made from them. Both caches live on one lazily created shared instance; the static
 * getImage and getIcon go through it. loadImage makes every pixel that matches the top-left pixel
 * transparent. A name containing "_disable" loads the same file turned to gray. getIcon wraps the
 * cached image, so each file is read at most once per cache key, even when the read fails.
 */
package wavemanager.ui;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconManager {
	private HashMap<String, Image> fLoadedImages = new HashMap<String, Image>();
	private HashMap<String, Icon> fLoadedIcons = new HashMap<String, Icon>();

	/**
	 * Created on the first getInstance call and kept for the rest of the run.
	 */
	private static IconManager instance;
	public static IconManager getInstance() {
		if (instance == null) {
			instance = new IconManager();
		}
		return instance;
	}

	public Image loadImage(String imgName) {
		if (fLoadedImages.get(imgName) != null) {
			return fLoadedImages.get(imgName);
		} else {
			// cache under the requested name so normal and disabled variants stay apart
			String cacheKey = imgName;
			try {
				boolean bDisable = false;
				// The suffix is stripped only for the file lookup; the cache uses the full
				// requested name.
				if (imgName.contains("_disable")) {
					imgName = imgName.replace("_disable", "");
					bDisable = true;
				}

				// ImageIO.read returns null for a format it cannot decode, so srcBmp.getWidth then
				// throws and the placeholder branch is used.
				BufferedImage srcBmp = ImageIO.read(new File("images/"
						+ imgName));
				BufferedImage bmp = new BufferedImage(srcBmp.getWidth(), srcBmp
						.getHeight(), BufferedImage.TYPE_INT_ARGB);
				for (int nX = 0; nX < srcBmp.getWidth(); nX++) {
					for (int nY = 0; nY < srcBmp.getHeight(); nY++) {
						int nRGB = srcBmp.getRGB(nX, nY);
						// The top-left pixel is taken as the background colour; every pixel equal
						// to it becomes fully transparent.
						if (nRGB == srcBmp.getRGB(0, 0)) {
							bmp.setRGB(nX, nY, 0x00000000);
						} else {
							if (bDisable) {
								// Example: 0xFF306090 averages (0x90 + 0x60 + 0x30) / 3 = 0x60,
								// which is raised to 0x66, giving opaque 0xFF666666.
								int nGray = 0x000000FF & nRGB;
								nGray += 0x000000FF & (nRGB >> 8);
								nGray += 0x000000FF & (nRGB >> 16);
								nGray /= 3;
								if (nGray < 0x66) {
									nGray = 0x66;
								}
								nRGB = (nGray << 8) + (nGray << 16) + nGray
										+ 0xFF000000;
							}
							bmp.setRGB(nX, nY, nRGB);
						}

					}
				}
				fLoadedImages.put(cacheKey, bmp);
				return bmp;
			} catch (Exception e) {
				e.printStackTrace();
				BufferedImage img = new BufferedImage(16, 16,
						BufferedImage.TYPE_INT_RGB);
				for (int nX = 0; nX < img.getWidth(); nX++) {
					for (int nY = 0; nY < img.getHeight(); nY++) {
						img.setRGB(nX, nY, 0xFFA0A0);
					}
				}
				// The placeholder is cached too, so a failed file is not read again for this name.
				fLoadedImages.put(cacheKey, img);
				return img;
			}
		}
	}

	/**
	 * Icons are cached under the same key as images, so a "_disable" name gets its own gray icon.
	 */
	private Icon loadIcon(String imgName) {
		if (fLoadedIcons.get(imgName) == null) {
			Image img = loadImage(imgName);
			fLoadedIcons.put(imgName, new ImageIcon(img));
		}
		return fLoadedIcons.get(imgName);
	}

	public static Image getImage(String imgName){
		return getInstance().loadImage(imgName);
	}
	
	public static Icon getIcon(String imgName){
		return getInstance().loadIcon(imgName);
	}
}
