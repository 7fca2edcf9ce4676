/*
 * Tests the program end to end: each test launches it through main (or, in one case, as an applet
 * with a hand-made stub), waits for the first paint, then drives its Swing controls on the event
 * thread and checks labels, arrays and painted pixels against values recomputed from
 * data/<posNo>.dat. start fills the shared fields pf and frame, which kwh, mean, series, pixel and
 * pointOf read, so it must run before them; close disposes the frame after each test. modal runs
 * an action that opens dialogs while a watcher thread answers them. The last five tests call
 * methods directly on a bare instance whose fields they set by hand.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

/** Drives the program as main() builds it, on the stand-in data of target/www (the working directory). */
public class SunShine2PVTest {
	SunShine2PV pf;
	JFrame frame;

	/**
	 * Disposing makes the old window stop showing, so the next test's start cannot pick it up.
	 */
	@After public void close() throws Exception {
		if (frame != null) edt(() -> frame.dispose());
	}

	void start(String... args) throws Exception {
		SunShine2PV.main(args);
		// If several frames show, the last in getFrames order wins; a showing frame that is not a
		// JFrame makes the cast throw.
		for (Frame f : Frame.getFrames()) if (f.isShowing()) frame = (JFrame) f;
		pf = (SunShine2PV) frame.getContentPane().getComponent(0);
		while (pf.startFlag == 0) Thread.sleep(20);		// the first paint loads the map
		// An empty invokeAndWait lets the events queued by the first paint finish before any
		// assertion reads state.
		edt(() -> { });
	}

	/**
	 * invokeAndWait blocks until r returns, and an exception thrown inside it fails the test.
	 */
	static void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

	static Runnable mouse(Component c, int id, int x, int y, int button) {
		// dispatchEvent delivers to the listeners at once, so the event must be built and sent on
		// the event thread; the test wraps it in a Runnable for edt.
		return () -> c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, button));
	}

	static Runnable press(Component c, int x, int y) { return mouse(c, MouseEvent.MOUSE_PRESSED, x, y, 1); }

	/**
	 * Written by the test thread and polled by the watcher thread, hence volatile.
	 */
	static volatile boolean running;
	static int dialogs;		// how many dialogs the last modal call answered

	/** Runs action on the EDT; reply answers each modal dialog it opens, and what reply returns for the first is returned. */
	static Object modal(Runnable action, Function<JDialog, Object> reply) throws Exception {
		Object[] seen = new Object[1];
		dialogs = 0;
		running = true;
		Thread t = new Thread(() -> {
			try {
				// 2000 polls of 10 ms give 20 s; i goes back to 0 after each answered dialog, so
				// the limit counts from the last one.
				for (int i = 0; running && i < 2000; i++) {		// no dialog within 20 s: gives up
					Thread.sleep(10);
					// isShowing skips dialogs already disposed, so no dialog is answered twice.
					for (java.awt.Window w : java.awt.Window.getWindows()) if (w.isShowing() && w instanceof JDialog) {
						JDialog dd = (JDialog) w;
						// This runs while action is still blocked in a modal dialog, whose own
						// event loop lets the invokeAndWait through; dispose in finally closes the
						// dialog even if reply throws, letting action continue.
						edt(() -> { try { Object r = reply.apply(dd); if (dialogs++ == 0) seen[0] = r; } finally { dd.dispose(); } });
						i = 0;
					}
				}
			} catch (Exception e) { throw new RuntimeException(e); }
		});
		t.start();
		edt(action);
		running = false;
		// Joining after running is cleared makes the watcher's writes to dialogs and seen visible
		// here.
		t.join();
		return seen[0];
	}

	/** Answers a JOptionPane with value (and input), returning its message. */
	static Function<JDialog, Object> answer(Object value, Object input) {
		return d -> {
			// JOptionPane's own dialogs hold the pane as the first child of the content pane.
			JOptionPane p = (JOptionPane) d.getContentPane().getComponent(0);
			// The input is set before the value, because setting the value closes the dialog and
			// the caller then reads the input.
			if (input != null) p.setInputValue(input);
			p.setValue(value);
			return p.getMessage();
		};
	}

	static List<String> lines(int posNo) throws Exception {
		return Files.readAllLines(Paths.get("data/" + posNo + ".dat"), StandardCharsets.UTF_8);
	}

	/** The twelve monthly values of a line (1-based) of a point's file. */
	static double[] month(List<String> f, int line) {
		String[] t = f.get(line - 1).trim().split(" +");
		double[] m = new double[12];
		for (int i = 0; i < 12; i++) m[i] = Double.parseDouble(t[i + 2]);
		return m;
	}

	double kwh(double[] m, double kW, double efi, double dir) {
		double s = 0;
		// Each month adds value × days × kW × (1 − te/100) × (1 − efi/100) × (1 − dir/100); with
		// efi 6 and dir 5 the last two factors are 0.94 and 0.95, and the editMonthlyIrradiation
		// test writes March's temperature factor as 0.85.
		for (int i = 0; i < 12; i++) s += m[i] * pf.MD[i] * kW * (1 - pf.te[i] / 100d) * (1 - efi / 100) * (1 - dir / 100);
		return s;
	}

	double mean(double[] m) {
		double s = 0;
		// Weights each month's daily value by its days and divides by 365, giving the yearly mean
		// daily value.
		for (int i = 0; i < 12; i++) s += m[i] * pf.MD[i] / 365;
		return s;
	}

	/**
	 * Adds 0.5 and truncates toward zero: 2.5 gives 3, but −1.7 gives −1.
	 */
	static int round(double x) { return (int)(x + 0.5); }

	static void assertMonths(double[] m, JLabel[] lab) {
		// Months sit in labels 3 to 14; their texts end in a space, which parseDouble ignores.
		for (int i = 0; i < 12; i++) assertEquals(m[i], Double.parseDouble(lab[i + 3].getText()), 1e-9);
	}

	static BufferedImage paint(JComponent c) throws Exception {
		// Uses the component's laid-out size; a zero width or height makes the BufferedImage
		// constructor throw.
		BufferedImage im = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> c.paint(im.getGraphics()));
		return im;
	}

	static int count(BufferedImage im, Color c, int x0, int y0, int x1, int y1) {
		int n = 0;
		// Only exact RGB matches count, so blended edge pixels are left out.
		for (int x = x0; x < x1; x++) for (int y = y0; y < y1; y++) if (im.getRGB(x, y) == c.getRGB()) n++;
		return n;
	}

	/** Pixels of each series colour inside the graph's plot area. */
	int[] series() throws Exception {
		BufferedImage im = paint(pf.pC2m);
		int[] n = new int[4];
		// The bounds skip the frame lines at dx, dy and y0; checkBoxesChooseCurves shows cc[0]
		// draws the chkA curve and cc[3] the chkT curve.
		for (int i = 0; i < 4; i++) n[i] = count(im, pf.cc[i], pf.dx + 1, pf.dy + 1, pf.w2 - pf.dx, pf.y0);
		return n;
	}

	/**
	 * Lat and Lon are in degrees and convAtoS1 takes radians; the result is {x, y} on the map
	 * panel.
	 */
	int[] pixel(int i) { return pf.convAtoS1(Math.toRadians(pf.Lon[i]), Math.toRadians(pf.Lat[i])); }

	List<String> rows() { return Arrays.asList(pf.ta.getText().split("\n")); }

	/** The point whose posNo stands on a row of the list. */
	int pointOf(String row) {
		// The second token of a row is the posNo; the loop has no bound, so an unknown posNo ends
		// in an index exception.
		int no = Integer.parseInt(row.trim().split(" +")[1]);
		for (int i = 0; ; i++) if (pf.posNo[i] == no) return i;
	}

	@Test public void startShowsPoint585() throws Exception {
		SunShine2PV.param0 = 0;
		SunShine2PV.param1 = 0;
		start();
		assertEquals(585, pf.cbPos.getSelectedIndex());
		List<String> f = lines(pf.posNo[585]);
		assertMonths(month(f, 2), pf.labA);
		assertMonths(month(f, 122), pf.labR);
		// 3 kW, 6 % and 5 % are the start-up choices; labD[15] and labT[15] hold the yearly
		// totals.
		assertEquals(round(kwh(month(f, 2), 3, 6, 5)) + " ", pf.labD[15].getText());
		assertEquals(round(kwh(month(f, 122), 3, 6, 5)) + " ", pf.labT[15].getText());
		assertEquals(f.get(119).substring(86).trim() + "°", pf.labT[0].getText());
		for (int n : series()) assertTrue(n > 0);
	}

	@Test public void choosePointByComboAndMap() throws Exception {
		start("0", "0");
		edt(() -> pf.cbPos.setSelectedIndex(100));
		assertMonths(month(lines(pf.posNo[100]), 2), pf.labA);
		assertEquals(pf.Lat[100], pf.lat, 0);
		assertEquals(pf.Hei[100], pf.hei, 0);
		// Clicking the pixel computed for a named point must select that same point in the combo
		// box.
		int k = Arrays.asList(pf.nam).indexOf("富山県/富山");
		int[] p = pixel(k);
		edt(press(pf.pC1m, p[0], p[1]));
		assertEquals(k, pf.cbPos.getSelectedIndex());
		assertMonths(month(lines(pf.posNo[k]), 2), pf.labA);
	}

	@Test public void panelSizeAndLosses() throws Exception {
		start("0", "0");
		double[] h = month(lines(pf.posNo[585]), 2);
		edt(() -> pf.cbKW.setSelectedItem("4"));
		assertEquals(round(kwh(h, 4, 6, 5)) + " ", pf.labD[15].getText());
		edt(() -> { pf.cbEfi.setSelectedItem(" 2 %"); pf.cbDir.setSelectedItem("0 %"); });
		assertEquals(round(kwh(h, 4, 2, 0)) + " ", pf.labD[15].getText());
		// a bad entry on a map, with a base point set: one message, and the last entry back
		edt(() -> { pf.btnBP.doClick(); pf.cbDisp.setSelectedIndex(2); });
		// The bad entry must raise exactly one message even though the base point and the map both
		// recompute; modal returns its text.
		assertEquals("入力データが不正です", modal(() -> pf.cbKW.setSelectedItem("abc"), answer(0, null)));
		assertEquals(1, dialogs);
		assertEquals("4", pf.cbKW.getSelectedItem());
		// Val[0] is recomputed with 4 kW, 2 % and 0 %, the last valid entries.
		assertEquals(kwh(month(lines(pf.posNo[0]), 2), 4, 2, 0), pf.Val[0], 1e-9);
	}

	@Test public void planeOrientationReadsItsRow() throws Exception {
		start("0", "0");
		edt(() -> { pf.cbAng1.setSelectedIndex(1); pf.cbAng2.setSelectedIndex(3); });
		List<String> f = lines(pf.posNo[585]);
		assertMonths(month(f, 2 + 1 * 9 + 3), pf.labA);
		assertMonths(month(f, 122), pf.labR);
	}

	@Test public void checkBoxesChooseCurves() throws Exception {
		start("0", "0");
		// All four curves start checked, so each click here unchecks one.
		edt(() -> { pf.chkD.doClick(); pf.chkR.doClick(); pf.chkT.doClick(); });
		int[] n = series();
		assertTrue(n[0] > 0);
		assertEquals(0, n[1] + n[2] + n[3]);
		edt(() -> { pf.chkA.doClick(); pf.chkT.doClick(); });
		n = series();
		assertEquals(0, n[0]);
		assertTrue(n[3] > 0);
	}

	@Test public void unitCellSwitchesToMJ() throws Exception {
		start("0", "0");
		double[] h = month(lines(pf.posNo[585]), 2);
		// Pressing the unit cell switches to MJ, which is kWh × 3.6; pressing the other cell
		// switches back.
		edt(press(pf.labA[2], 1, 1));
		assertEquals("MJ/m2/日", pf.labR[2].getText());
		assertEquals(new DecimalFormat("0.00").format(h[0] * 3.6) + " ", pf.labA[3].getText());
		edt(press(pf.labR[2], 1, 1));
		assertEquals(h[0], Double.parseDouble(pf.labA[3].getText()), 1e-9);
	}

	@Test public void editMonthlyIrradiation() throws Exception {
		start("0", "0");
		double[] h = month(lines(pf.posNo[585]), 2);
		// A right-button click on labA[5], the March cell; the input "4.1,4.5" fills March and
		// April.
		Runnable march = mouse(pf.labA[5], MouseEvent.MOUSE_CLICKED, 2, 2, MouseEvent.BUTTON3);
		modal(march, answer(JOptionPane.OK_OPTION, "4.1,4.5"));
		assertEquals("4.10 ", pf.labA[5].getText());
		assertEquals("4.50 ", pf.labA[6].getText());
		// March alone: 4.1 × 31 days × 3 kW × 0.85 × 0.94 × 0.95, rounded.
		assertEquals(round(4.1 * 31 * 3 * 0.85 * 0.94 * 0.95) + " ", pf.labD[5].getText());
		h[2] = 4.1;
		h[3] = 4.5;
		assertEquals(round(kwh(h, 3, 6, 5)) + " ", pf.labD[15].getText());
		// Entering −1 brings back the file's values for every month.
		modal(march, answer(JOptionPane.OK_OPTION, "-1"));
		assertMonths(month(lines(pf.posNo[585]), 2), pf.labA);
		edt(() -> pf.cbDisp.setSelectedIndex(1));
		assertEquals("表示ﾃﾞｰﾀ「観測地点」のみ有効", modal(march, answer(0, null)));
	}

	@Test public void basePointDrawnAndCleared() throws Exception {
		start("0", "0");
		edt(() -> pf.btnBP.doClick());
		// Setting the base point takes the point selected at that moment, here 585.
		assertEquals(585, pf.bpNo);
		edt(() -> pf.cbPos.setSelectedIndex(0));
		int withBase = series()[0];
		assertTrue(count(paint(pf.pC1m), Color.BLACK, 0, 0, pf.w1, pf.h1) > 0);
		edt(() -> pf.btnBP.doClick());
		assertEquals(-1, pf.bpNo);
		assertEquals("基準地点設定", pf.btnBP.getText());
		// The base point's curve adds pixels of colour 0, so clearing it leaves fewer.
		assertTrue(series()[0] < withBase);
		assertEquals(0, count(paint(pf.pC1m), Color.BLACK, 0, 0, pf.w1, pf.h1));
	}

	@Test public void mapOfPointsAndInset() throws Exception {
		start("0", "0");
		BufferedImage map = paint(pf.pC1m);
		int[] p = pixel(0);
		assertEquals(Color.BLUE.getRGB(), map.getRGB(p[0], p[1]));
		int red = count(map, Color.RED, 0, 0, pf.w1, pf.h1);
		assertTrue(red > 0);
		// A press at the map's corner opens the inset, setting optF to 1 and drawing more red.
		edt(press(pf.pC1m, 1, 1));
		assertEquals(1, pf.optF);
		assertTrue(count(paint(pf.pC1m), Color.RED, 0, 0, pf.w1, pf.h1) > red);
	}

	@Test public void colourMapRange() throws Exception {
		start("2", "0");
		int lo = 0, hi = 0;
		double[] v = new double[pf.NP];
		for (int i = 0; i < pf.NP; i++) {
			v[i] = kwh(month(lines(pf.posNo[i]), 2), 3, 6, 5);
			if (v[i] < v[lo]) lo = i;
			if (v[i] > v[hi]) hi = i;
			assertEquals(v[i], pf.Val[i], 1e-9);
		}
		// The range label truncates each total with an int cast.
		assertEquals((int)v[lo] + " ～ " + (int)v[hi], pf.labRange.getText());
		assertEquals("地点：" + pf.cbPos.getItemAt(lo) + " ～ 地点：" + pf.cbPos.getItemAt(hi), pf.labRange.getToolTipText());
	}

	@Test public void scatterPlotCorrelationAndBoxes() throws Exception {
		start("105", "0");
		// Group 0 holds all 801 points; groups 1 to 4 split them 155 + 487 + 141 + 18.
		assertArrayEquals(new int[] {801, 155, 487, 141, 18}, pf.corn);
		double[] x = new double[pf.NP], y = new double[pf.NP];
		for (int i = 0; i < pf.NP; i++) {
			List<String> f = lines(pf.posNo[i]);
			x[i] = mean(month(f, 2));
			y[i] = mean(month(f, 122));
		}
		// Index ranges of the four regions in point order; group 0 spans them all.
		int[] from = {0, 0, 155, 642, 783}, to = {801, 155, 642, 783, 801};
		for (int g = 0; g < 5; g++) {
			double mx = 0, my = 0, sxy = 0, sxx = 0, syy = 0;
			for (int i = from[g]; i < to[g]; i++) {
				mx += x[i] / (to[g] - from[g]);
				my += y[i] / (to[g] - from[g]);
			}
			for (int i = from[g]; i < to[g]; i++) {
				sxy += (x[i] - mx) * (y[i] - my);
				sxx += (x[i] - mx) * (x[i] - mx);
				syy += (y[i] - my) * (y[i] - my);
			}
			// The Pearson coefficient sxy / √(sxx·syy) and the slope sxy / sxx are compared per
			// group.
			assertEquals(sxy / Math.sqrt(sxx * syy), pf.corr[g], 1e-9);
			assertEquals(sxy / sxx, pf.cora[g], 1e-9);
		}
		// After a press near the top right corner, k3n[0] is still 801.
		edt(press(pf.pC1m, pf.w1 - 2, 2));
		assertEquals(801, pf.k3n[0]);
		edt(press(pf.pC1m, 2, 2));
		assertEquals(1, pf.optF);
		int top = 0;
		for (int i = 0; i < pf.NP; i++) if (y[i] > y[top]) top = i;
		// Places the point as the plot does: dx plus the plot width times its share of the x
		// range, rounded by +0.5; y counts up from y0.
		int px = pf.dx + (int)((pf.w1 - 2 * pf.dx) * (pf.Val[top] - pf.xmin) / (pf.xmax - pf.xmin) + 0.5);
		int py = pf.y0 - (int)((pf.h1 - 2 * pf.dy) * (pf.Val2[top] - pf.ymin) / (pf.ymax - pf.ymin) + 0.5);
		edt(press(pf.pC1m, px, py));
		// ixPD is checked only after a paint has run.
		paint(pf.pC1m);
		assertEquals(top, pf.ixPD);
	}

	@Test public void listSortsAndSelects() throws Exception {
		start("10", "0");
		assertEquals(801, rows().size());
		// 27/56 of the header's pixel width lands on the column its trailing comment names.
		int x = pf.tf.getFontMetrics(pf.font).stringWidth(pf.tf.getText()) * 27 / 56;		// 指定日射
		edt(press(pf.tf, x, 2));
		List<String> r = rows();
		// The first press on that header sorts rows by dat[][1] in descending order.
		for (int i = 1; i < r.size(); i++) assertTrue(pf.dat[pointOf(r.get(i - 1))][1] >= pf.dat[pointOf(r.get(i))][1]);
		// modelToView gives the pixel box of row 2's start; +2 puts the press inside that row.
		int y = pf.ta.modelToView(pf.ta.getLineStartOffset(2)).y + 2;
		edt(press(pf.ta, 5, y));
		assertEquals(pointOf(r.get(2)), pf.cbPos.getSelectedIndex());
	}

	@Test public void list47SortsEachShownPointOnce() throws Exception {
		start("0", "1");
		edt(() -> pf.cbDisp.setSelectedIndex(10));		// only the 47 shown points get their rows filled
		int x = pf.tf.getFontMetrics(pf.font).stringWidth(pf.tf.getText()) * 27 / 56;
		// The first press sorts descending, the second reverses to ascending; dir flips the sign
		// of each pairwise check.
		for (int dir : new int[] {1, -1}) {
			edt(press(pf.tf, x, 2));
			List<String> r = rows();
			assertEquals(47, r.size());
			// Each of the 47 rows names a different point.
			assertEquals(47, r.stream().map(this::pointOf).distinct().count());
			for (int i = 1; i < 47; i++) assertTrue(dir * (pf.dat[pointOf(r.get(i - 1))][1] - pf.dat[pointOf(r.get(i))][1]) >= 0);
		}
	}

	@Test public void list47RowClickSelectsThatRow() throws Exception {
		start("10", "1");
		int x = pf.tf.getFontMetrics(pf.font).stringWidth(pf.tf.getText()) * 48 / 56;		// 最適発電
		// Two passes test the row click in both sort orders.
		for (int dir = 0; dir < 2; dir++) {
			edt(press(pf.tf, x, 2));
			List<String> r = rows();
			int y = pf.ta.modelToView(pf.ta.getLineStartOffset(30)).y + 2;
			edt(press(pf.ta, 5, y));
			assertEquals(pointOf(r.get(30)), pf.cbPos.getSelectedIndex());
		}
	}

	@Test public void switchTo47PointsAndBack() throws Exception {
		start("1", "0");
		// Each press on the label toggles between 801 and 47 points.
		edt(press(pf.labDisp, 1, 1));
		assertEquals("表示ﾃﾞｰﾀ（47）：", pf.labDisp.getText());
		double lo = 99, hi = 0;
		for (int i = 0; i < pf.NP; i++) {
			if (pf.ken[i] == 0) continue;
			double v = mean(month(lines(pf.posNo[i]), 2));
			lo = Math.min(lo, v);
			hi = Math.max(hi, v);
		}
		DecimalFormat df = new DecimalFormat("0.00");
		assertEquals(df.format(lo) + " ～ " + df.format(hi), pf.labRange.getText());
		// ken marks 47 points with 1 and the rest with 0.
		assertEquals(47, Arrays.stream(pf.ken).sum());
		edt(press(pf.labDisp, 1, 1));
		assertEquals("表示ﾃﾞｰﾀ（801）：", pf.labDisp.getText());
	}

	/** The row of the tilt-azimuth table whose first cell is tilt. */
	static int row(SunShine2PV.MyDialogAA a, String tilt) {
		// Searches table rows 1 to 11; −1 when none has that tilt.
		for (int i = 1; i < 12; i++) if (a.lab[i][0].getText().equals(tilt)) return i;
		return -1;
	}

	@Test public void tiltAzimuthTable() throws Exception {
		start("0", "0");
		List<String> f = lines(pf.posNo[585]);
		Object[] got = (Object[]) modal(() -> pf.btnAA.doClick(), d -> {
			SunShine2PV.MyDialogAA a = (SunShine2PV.MyDialogAA) d;
			String kwh = a.lab[row(a, "30°")][1].getText();
			// reply already runs on the event thread, so the press runs directly instead of
			// through edt.
			press(a.lab0, a.lab0.getWidth() - 2, 2).run();
			String percent = a.lab[row(a, "30°")][1].getText();
			press(a.lab0, 2, 2).run();
			return new Object[] {kwh, percent, a.getTitle()};
		});
		double v = kwh(month(f, 2 + 3), 3, 6, 5);
		assertEquals(round(v) + " ", got[0]);
		// The percent cell is the plane's total over the optimum plane's total, one decimal.
		assertEquals(new DecimalFormat("0.0").format(v / kwh(month(f, 122), 3, 6, 5) * 100) + " % ", got[1]);
		assertTrue(((String)got[2]).endsWith(".. 簡易計算 .."));
	}

	@Test public void quickEstimateKeepsOptimumAndScalesTo90() throws Exception {
		start("0", "0");
		List<String> f = lines(pf.posNo[585]);
		double d1 = kwh(month(f, 2), 3, 6, 5), t1 = kwh(month(f, 122), 3, 6, 5);
		double[][] v = (double[][]) modal(() -> pf.btnAA.doClick(), d -> {
			SunShine2PV.MyDialogAA a = (SunShine2PV.MyDialogAA) d;
			// Pressing the left end of lab0 fills a.v by the quick estimate.
			press(a.lab0, 2, 2).run();
			return a.v;
		});
		assertEquals(t1, v[10][0], 1e-6);
		assertEquals(d1, v[0][3], 1e-6);
		double k00 = d1 / t1 * 100;
		// With k00 = 89.3 the factor is 100 − 10.7 × 48.4 / 10.7 = 51.6, so v[9][6] is 51.6 % of
		// the optimum total.
		assertEquals(t1 * (100 - (100 - k00) * (100 - 51.6) / (100 - 89.3)) / 100, v[9][6], 1e-6);
	}

	@Test public void writeSummaryFile() throws Exception {
		start("0", "0");
		File out = new File("data/kishouD2A.dat");
		// Deleting first shows the file read below was written by this click.
		out.delete();
		modal(() -> pf.btnWr.doClick(), answer(JOptionPane.YES_OPTION, null));
		List<String> w = Files.readAllLines(out.toPath());
		// Eight lines per point.
		assertEquals(801 * 8, w.size());
		List<String> f = lines(pf.posNo[0]);
		// A point's first line is 1, its posNo and the horizontal total with no losses (0 %, 0 %).
		assertEquals("1," + pf.posNo[0] + "," + round(kwh(month(f, 2), 3, 0, 0)), w.get(0));
		String[] south = w.get(1).split(",");
		assertEquals("0", south[0]);
		assertEquals("" + round(kwh(month(f, 2 + 3), 3, 0, 0)), south[3]);
		assertEquals("90", w.get(7).split(",")[0]);
	}

	@Test public void appletReadsThroughUrls() throws Exception {
		// appletMode is static and must be set before the constructor runs.
		SunShine2PV.appletMode = 1;
		SunShine2PV a = new SunShine2PV();
		URL code = new File("").getAbsoluteFile().toURI().toURL(), doc = new File("../../index.html").toURI().toURL();
		a.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return doc; }
			public URL getCodeBase() { return code; }
			// param0 is "105"; every other parameter is "1".
			public String getParameter(String name) { return name.equals("param0") ? "105" : "1"; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		frame = new JFrame();
		frame.getContentPane().add(a);
		frame.setSize(750, 650);
		// init and start are called by hand, in a host's order, before showing.
		a.init();
		a.start();
		frame.setVisible(true);
		pf = a;
		while (a.startFlag == 0) Thread.sleep(20);
		edt(() -> { });
		assertEquals(470, a.pgw);
		// Exactly the nine points in appPos are marked in ken.
		assertEquals(9, Arrays.stream(a.ken).sum());
		for (int i : a.appPos) assertEquals(1, a.ken[i]);
		assertFalse(a.cbPos.isEnabled());
		assertNull(a.pC1n.getParent());
		assertNull(a.pC2n.getParent());
		assertEquals(5, a.cbDisp.getSelectedIndex());
		assertEquals(9, a.corn[0]);
		assertMonths(month(lines(a.posNo[585]), 2), a.labA);
	}

	@Test public void calcCorFitsEachGroup() {
		SunShine2PV p = new SunShine2PV();
		double[] x = {1, 2, 3, 4}, y = {2, 4, 6, 1};
		// Traced counts show group g covers points k3n[g−1] to k3n[g]: group 1 is points 0–2,
		// fitting y = 2x exactly; group 2 is point 3 alone.
		p.k3n = new int[] {3, 4, 4, 4};
		p.calcCor(4, x, y, 1, p.corn, p.corr, p.cora, p.corb);
		assertEquals(3, p.corn[1]);
		assertEquals(1, p.corr[1], 1e-12);
		assertEquals(2, p.cora[1], 1e-12);
		assertEquals(0, p.corb[1], 1e-12);
		p.calcCor(4, x, y, 2, p.corn, p.corr, p.cora, p.corb);
		assertEquals(1, p.corn[2]);
		p.k47 = 1;
		p.ken = new int[] {1, 0, 1, 0};
		// With k47 set, group 0 keeps only points ken marks: (1,2) and (3,6), slope 2.
		p.calcCor(4, x, y, 0, p.corn, p.corr, p.cora, p.corb);
		assertEquals(2, p.corn[0]);
		assertEquals(2, p.cora[0], 1e-12);
	}

	@Test public void drawCorClipsTheLineToThePlotBox() {
		SunShine2PV p = new SunShine2PV();
		p.w1 = p.h1 = 200;
		p.dx = p.dy = 20;
		p.xmin = p.ymin = 0;
		p.xmax = p.ymax = 10;
		Color c = Color.MAGENTA;
		// y = 3x - 5 leaves the box through the bottom at x = 5/3 and the top at x = 5; y = 25 - 3x the other way
		for (double[] line : new double[][] {{3, -5, 46, 100}, {-3, 25, 153, 100}}) {
			BufferedImage im = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			p.drawCor(im.getGraphics(), c, -20, 2, 1, line[0], line[1]);
			// The plot box runs from 20 to 180; no pixel may fall outside it.
			assertEquals(0, count(im, c, 0, 0, 200, 20) + count(im, c, 0, 181, 200, 200));
			// Exits map to 20 + 160 × x / 10: x = 5/3 gives 46, x = 25/3 gives 153, x = 5 gives
			// 100.
			assertTrue(count(im, c, (int)line[2] - 1, 180, (int)line[2] + 2, 181) > 0);
			assertTrue(count(im, c, (int)line[3] - 1, 20, (int)line[3] + 2, 21) > 0);
		}
		BufferedImage im = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		// With 100 in place of −20 nothing is drawn.
		p.drawCor(im.getGraphics(), c, 100, 1, 1, 3, -5);
		assertEquals(0, count(im, c, 0, 0, 200, 200));
	}

	@Test public void mapConversionsInvertEachOther() {
		SunShine2PV p = new SunShine2PV();
		p.w = 470;
		p.h = 500;
		p.pgw = 470;
		p.pgh = 500;
		// 130° E, 30° N maps to (46, 469) on a 470 × 500 map.
		assertArrayEquals(new int[] {46, 469}, p.convAtoS1(Math.toRadians(130), Math.toRadians(30)));
		double[] back = p.convS1toA(p.convAtoS1(Math.toRadians(139.69), Math.toRadians(35.69)));
		assertEquals(139.69, Math.toDegrees(back[0]), 0.05);
		assertEquals(35.69, Math.toDegrees(back[1]), 0.05);
		// With pgw 0 the reverse conversion returns {0, 0}.
		p.pgw = 0;
		assertArrayEquals(new double[2], p.convS1toA(new int[] {100, 100}), 0);
	}

	@Test public void convAngCarriesAndSigns() {
		SunShine2PV p = new SunShine2PV();
		// 35.99999° rounds up to 60 seconds, which carries into the minutes and degrees to give
		// 36° 0′ 0″; for −0.5° the sign stays on the zero degrees.
		assertArrayEquals(new String[] {"36", "0", "0"}, p.convAng(Math.toRadians(35.99999)));
		assertArrayEquals(new String[] {"-0", "30", "0"}, p.convAng(Math.toRadians(-0.5)));
	}
}
