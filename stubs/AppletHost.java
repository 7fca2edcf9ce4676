/*
 * STAND-IN for the web page's applet host: browsers no longer run applets and the JDK has no
 * applet viewer. It does the host's part and no more: creates SunShine2PV with the no-arg
 * constructor, gives it a stub whose parameters param0 and param1 are this program's arguments,
 * whose code base is DIR/java/sunShine2PV/ and whose document base is a page in DIR, puts it in
 * a 750 x 650 window and calls init() and start(). DIR is the stand-in data (stubs/SolarData.java).
 *
 *   java -cp target/classes stubs/AppletHost.java DIR param0 param1
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import javax.swing.JFrame;

public class AppletHost {
	public static void main(String[] args) throws Exception {
		File dir = new File(args[0]).getAbsoluteFile();
		URL codeBase = new File(dir, "java/sunShine2PV/").toURI().toURL();
		URL documentBase = new File(dir, "index.html").toURI().toURL();
		SunShine2PV applet = new SunShine2PV();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return documentBase; }
			public URL getCodeBase() { return codeBase; }
			public String getParameter(String name) {
				return name.equals("param0") ? args[1] : name.equals("param1") ? args[2] : null;
			}
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		JFrame frame = new JFrame("SunShine2PV (applet)");
		frame.getContentPane().add(applet);
		frame.setSize(750, 650);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		applet.init();
		applet.start();
		frame.setVisible(true);
	}
}
