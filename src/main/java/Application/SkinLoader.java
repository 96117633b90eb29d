package Application;

import java.io.InputStream;

// Loads the layout resource of the chosen skin in the background
final class SkinLoader extends Thread {
	private final int skinId;

	SkinLoader(int skinId) {
		this.skinId = skinId;
	}

	public final void run() {
		if (this.skinId == a.skinId) {
			return;
		}

		String path = null;
		switch (this.skinId) {
			case 1:
				path = "/Adefault.xml";
				break;
			case 2:
				path = "/Ablack.xml";
				break;
			case 3:
				path = "/Apink.xml";
		}

		InputStream stream = null;
		try {
			stream = Class.forName("Application.a").getResourceAsStream(path);
			a.parseLayout(stream);
			a.skinId = this.skinId;
			a.configChanged = true;
		} catch (Throwable e) {
			// a failed load leaves the current skin and requests no reload
			return;
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Exception ex) {
			}
		}

		a.screen.requestReload();
	}
}
