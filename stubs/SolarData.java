/*
 * STAND-IN, not the real data. SunShine2PV reads a list of 801 observation points, one file of
 * monthly mean daily solar irradiation per point and a map image, all from outside this
 * repository. This program writes computed stand-ins for them under DIR:
 *
 *   java stubs/SolarData.java DIR
 *
 *   DIR/img/map_japan1a.gif                 blank white placeholder for the map (470 x 500)
 *   DIR/java/sunShine2/data/kishouP2.dat    the 801 points, prefecture by prefecture
 *   DIR/java/sunShine2PV/D:/.../801NORTH/<first two digits of posNo>/<posNo>   (application)
 *   DIR/java/sunShine2PV/data/<posNo>.dat                                      (applet)
 *
 * The first point of each prefecture is its capital at its real coordinates; the others lie
 * near it. Irradiation is not measured but computed: for each month's mean day, the day's
 * extraterrestrial irradiation on the horizontal times a clearness index (written in line 1 of
 * the point's file), split into beam and diffuse by the monthly diffuse-fraction correlation of
 * Erbs, Klein and Duffie (1982), and carried onto each plane with the isotropic-sky model.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Random;
import javax.imageio.ImageIO;

public class SolarData {
	// prefecture, capital, latitude, longitude, number of points; indices 0-154 Hokkaido,
	// 155-641 Honshu, 642-782 Shikoku and Kyushu, 783-800 Okinawa
	static Object[][] PREF = {
		{"北海道","札幌",43.062,141.354,155},
		{"青森県","青森",40.824,140.740,35},{"岩手県","盛岡",39.702,141.153,39},
		{"宮城県","仙台",38.269,140.872,12},{"秋田県","秋田",39.719,140.102,14},
		{"山形県","山形",38.240,140.364,12},{"福島県","福島",37.750,140.468,16},
		{"茨城県","水戸",36.341,140.447,12},{"栃木県","宇都宮",36.566,139.884,10},
		{"群馬県","前橋",36.391,139.061,10},{"埼玉県","さいたま",35.857,139.649,8},
		{"千葉県","千葉",35.605,140.123,11},{"東京都","東京",35.690,139.692,12},
		{"神奈川県","横浜",35.448,139.642,6},{"新潟県","新潟",37.902,139.023,12},
		{"富山県","富山",36.695,137.211,5},{"石川県","金沢",36.594,136.626,6},
		{"福井県","福井",36.065,136.222,6},{"山梨県","甲府",35.664,138.568,6},
		{"長野県","長野",36.651,138.181,14},{"岐阜県","岐阜",35.391,136.722,9},
		{"静岡県","静岡",34.977,138.383,9},{"愛知県","名古屋",35.180,136.907,20},
		{"三重県","津",34.730,136.509,22},{"滋賀県","大津",35.004,135.868,15},
		{"京都府","京都",35.021,135.756,22},{"大阪府","大阪",34.686,135.520,33},
		{"兵庫県","神戸",34.691,135.183,12},{"奈良県","奈良",34.685,135.833,8},
		{"和歌山県","和歌山",34.226,135.168,9},{"鳥取県","鳥取",35.504,134.238,7},
		{"島根県","松江",35.472,133.051,9},{"岡山県","岡山",34.662,133.935,9},
		{"広島県","広島",34.397,132.460,30},{"山口県","山口",34.186,131.471,27},
		{"徳島県","徳島",34.066,134.559,7},{"香川県","高松",34.340,134.043,8},
		{"愛媛県","松山",33.842,132.766,13},{"高知県","高知",33.560,133.531,13},
		{"福岡県","福岡",33.607,130.418,14},{"佐賀県","佐賀",33.249,130.299,8},
		{"長崎県","長崎",32.745,129.874,16},{"熊本県","熊本",32.790,130.742,16},
		{"大分県","大分",33.238,131.613,14},{"宮崎県","宮崎",31.911,131.424,12},
		{"鹿児島県","鹿児島",31.560,130.558,20},{"沖縄県","那覇",26.212,127.681,18},
	};
	static int[] MD = {31,28,31,30,31,30,31,31,30,31,30,31};
	static int[] DAY = {17,47,75,105,135,162,198,228,258,288,318,344};	// mean day of each month
	static double[] KT = {0.50,0.50,0.48,0.47,0.47,0.40,0.42,0.45,0.42,0.45,0.47,0.48};
	static String DIR = "D:/標準気象ﾃﾞｰﾀ_日本気象協会/MONSOLA05/MONSOLA05(801)_v1.2/monsola05(801)/801NORTH/";
	static int STEPS = 240;		// steps of hour angle over the day
	static double[] cacheLat = new double[12];
	static double[][] COSW = new double[12][STEPS], SINW = new double[12][STEPS];

	public static void main(String[] args) throws IOException {
		File root = new File(args[0]);
		BufferedImage map = new BufferedImage(470, 500, BufferedImage.TYPE_BYTE_INDEXED);
		Graphics g = map.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 470, 500);
		new File(root, "img").mkdirs();
		ImageIO.write(map, "gif", new File(root, "img/map_japan1a.gif"));
		File app = new File(root, "java/sunShine2PV");
		new File(app, "data").mkdirs();
		new File(root, "java/sunShine2/data").mkdirs();
		PrintWriter pos = new PrintWriter(new File(root, "java/sunShine2/data/kishouP2.dat"), "UTF-8");
		int rec = 0;
		String[] digit = {"０","１","２","３","４","５","６","７","８","９"};
		for (int p = 0; p < PREF.length; p++) {
			int n = (Integer)PREF[p][4];
			for (int k = 0; k < n; k++) {
				rec++;
				int posNo = (p+11)*1000 + k + 1;
				Random rnd = new Random(posNo);
				String place = (String)PREF[p][1];
				if (k > 0) {
					place = place.substring(0, 1);
					for (char c : ("" + (k+1)).toCharArray()) place += digit[c - '0'];
				}
				// golden-angle spiral around the capital
				double r = 0.12 * Math.sqrt(k);
				double lat = (Double)PREF[p][2] + r * Math.sin(k * 2.39996);
				double lon = (Double)PREF[p][3] + r * Math.cos(k * 2.39996) / Math.cos(Math.toRadians(lat));
				int latM = (int)Math.round(lat * 600), lonM = (int)Math.round(lon * 600);
				int hei = k == 0 ? 100 + rnd.nextInt(400) : rnd.nextInt(8000);	// tenths of a metre
				pos.println(rec + "," + posNo + "," + PREF[p][0] + "/" + place + ","
					+ latM / 600 + "," + latM % 600 + "," + lonM / 600 + "," + lonM % 600 + "," + hei);
				double[] kt = new double[12];
				for (int m = 0; m < 12; m++) {
					kt[m] = KT[m] + 0.08 * (rnd.nextDouble() - 0.5);
					if (m < 2 || m == 11) kt[m] -= 0.012 * Math.max(0, latM / 600d - 35);
				}
				String text = pointFile(posNo, PREF[p][0] + "/" + place, latM / 600d, kt);
				String s = "" + posNo;
				File f = new File(app, DIR + s.substring(0, 2) + "/" + s);
				f.getParentFile().mkdirs();
				write(f, text);
				write(new File(app, "data/" + s + ".dat"), text);
			}
		}
		pos.close();
	}

	static void write(File f, String text) throws IOException {
		PrintWriter w = new PrintWriter(f, "UTF-8");
		w.print(text);
		w.close();
	}

	/** Line 1 header, line 2 horizontal, lines 3-119 azimuth 0-180 by 15 x tilt 10-90 by 10,
	 *  line 120 optimum tilt in columns 86-91, line 121 free, line 122 the optimum plane. */
	static String pointFile(int posNo, String name, double lat, double[] kt) {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format(Locale.ROOT, "%d %s lat %.4f clearness index (Jan-Dec)", posNo, name, lat));
		for (double k : kt) sb.append(String.format(Locale.ROOT, " %.3f", k));
		sb.append("\n").append(row(lat, kt, 0, 0));
		for (int a = 0; a <= 12; a++) {
			for (int t = 1; t <= 9; t++) sb.append(row(lat, kt, 15 * a, 10 * t));
		}
		// the tilt, to 0.1 degree, of the largest annual total facing south: by degrees, then tenths
		int best = 0;
		double top = annual(lat, kt, 0);
		for (int t = 10; t <= 900; t += 10) {
			double v = annual(lat, kt, t / 10d);
			if (v > top) { top = v; best = t; }
		}
		for (int t = Math.max(0, best - 9), b0 = best; t <= Math.min(900, b0 + 9); t++) {
			double v = annual(lat, kt, t / 10d);
			if (v > top) { top = v; best = t; }
		}
		sb.append(String.format(Locale.ROOT, "%-86s%6.1f\n", "annual optimum tilt, due south", best / 10d));
		sb.append("optimum plane\n").append(row(lat, kt, 0, best / 10d));
		return sb.toString();
	}

	static String row(double lat, double[] kt, double az, double tilt) {
		StringBuilder sb = new StringBuilder(String.format(Locale.ROOT, "%4.0f%7.1f", az, tilt));
		for (int m = 0; m < 12; m++) {
			sb.append(String.format(Locale.ROOT, "%6.2f", plane(lat, kt[m], m, az, tilt)));
		}
		return sb.append("\n").toString();
	}

	static double annual(double lat, double[] kt, double tilt) {
		double s = 0;
		for (int m = 0; m < 12; m++) s += MD[m] * plane(lat, kt[m], m, 0, tilt);
		return s;
	}

	/** Mean daily irradiation in kWh/m2 on a plane of the given azimuth (from south) and tilt. */
	static double plane(double latD, double kt, int m, double azD, double tiltD) {
		double phi = Math.toRadians(latD), beta = Math.toRadians(tiltD), gam = Math.toRadians(azD);
		double n = DAY[m];
		double del = Math.toRadians(23.45 * Math.sin(Math.toRadians(360 * (284 + n) / 365)));
		double ws = Math.acos(-Math.tan(phi) * Math.tan(del));
		double h0 = 24 / Math.PI * 1.367 * (1 + 0.033 * Math.cos(Math.toRadians(360 * n / 365)))
			* (Math.cos(phi) * Math.cos(del) * Math.sin(ws) + ws * Math.sin(phi) * Math.sin(del));
		double h = kt * h0;
		double fd = ws <= Math.toRadians(81.4)
			? 1.391 - 3.560 * kt + 4.189 * kt * kt - 2.137 * kt * kt * kt
			: 1.311 - 3.022 * kt + 3.427 * kt * kt - 1.821 * kt * kt * kt;
		double hd = fd * h, hb = h - hd;
		double a = Math.sin(del) * (Math.sin(phi) * Math.cos(beta) - Math.cos(phi) * Math.sin(beta) * Math.cos(gam));
		double b = Math.cos(del) * (Math.cos(phi) * Math.cos(beta) + Math.sin(phi) * Math.sin(beta) * Math.cos(gam));
		double c = Math.cos(del) * Math.sin(beta) * Math.sin(gam);
		double[] cw = COSW[m], sw = SINW[m];
		if (latD != cacheLat[m]) {		// the day's hour angles, kept while the point is the same
			cacheLat[m] = latD;
			for (int i = 0; i < STEPS; i++) {
				double w = -ws + (i + 0.5) * 2 * ws / STEPS;
				cw[i] = Math.cos(w);
				sw[i] = Math.sin(w);
			}
		}
		double onPlane = 0, onHorizontal = 0, ss = Math.sin(phi) * Math.sin(del), cc = Math.cos(phi) * Math.cos(del);
		for (int i = 0; i < STEPS; i++) {
			onPlane += Math.max(0, a + b * cw[i] + c * sw[i]);
			onHorizontal += ss + cc * cw[i];
		}
		return hb * onPlane / onHorizontal + hd * (1 + Math.cos(beta)) / 2 + h * 0.2 * (1 - Math.cos(beta)) / 2;
	}
}
