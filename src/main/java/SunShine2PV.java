/*
 * Estimates monthly and annual photovoltaic output for 801 observation points from per-point
 * irradiation files. It shows one point's months as a table and a graph, and all points as a
 * coloured map, a scatter plot or a sortable list. Selections flow into disp, which reads the
 * selected point through readData2 and turns irradiation into kWh with calcKWH, while dispM and
 * dispList run both over every point to fill Val, Val2 or dat. Those loops overwrite the shared
 * aa, dd, rr, tt and ang, so each ends with disp(0) to reload the selected point. setPos must fill
 * the point arrays first, and the map image that setInit loads on the first paintC1 sets pgw and
 * pgh, which the coordinate conversions divide by.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

//##### SunShine2PV
public class SunShine2PV extends JApplet {
	static String version = "[Ver 1.3]";	
	static int appletMode = 1;		// 1: Applet, 0: application
	/**
	 * Picks the starting entry of cbDisp; init keeps only the last two digits, and a value of 100
	 * or more also keeps the regional split in k3n.
	 */
	static int param0 = 0;			// ixD
	/**
	 * init sets k47 to 1 - param1 and changeNum then flips it, so k47 ends equal to param1: 0
	 * shows all 801 points, 1 only the 47 flagged in ken.
	 */
	static int param1 = 0;			// k47
	/**
	 * Parent component for the message and input dialogs.
	 */
	SunShine2PV pf = this;
	JFrame jfr = new JFrame();
	/**
	 * Stays 0 until the first paintC1 has run setInit.
	 */
	int startFlag = 0;

	JPanel pN = new JPanel();			// Panel-North
	JLabel labPos = new JLabel("地点選択：",JLabel.RIGHT);
	JComboBox cbPos = new JComboBox();
	JCheckBox chkA = new JCheckBox("指定面日射量",true);
	JCheckBox chkD = new JCheckBox("指定面発電量",true);
	JCheckBox chkR = new JCheckBox("最適面日射量",true);
	JCheckBox chkT = new JCheckBox("最適面発電量",true);
	JLabel labKW = new JLabel("ﾊﾟﾈﾙ容量：",JLabel.RIGHT);
	/**
	 * The size, converter-loss and other-loss combo boxes are editable; calcKWH reads the leading
	 * number of whatever text they hold.
	 */
	Object[] itemKW = {" 1 kW"," 2 kW"," 3 kW"," 4 kW"," 5 kW"," 6 kW"," 7 kW"," 8 kW"," 9 kW"," 10 kW"};
	JComboBox cbKW = new JComboBox(itemKW);
	JLabel labEfi = new JLabel("ﾊﾟﾜｺﾝ変換 ﾛｽ：",JLabel.RIGHT);
	Object[] itemEfi = {" 0 %"," 1 %"," 2 %"," 3 %"," 4 %"," 5 %"," 6 %"," 7 %"," 8 %"," 9 %"};
	JComboBox cbEfi = new JComboBox(itemEfi);
	JLabel labDir = new JLabel("その他 ﾛｽ：",JLabel.RIGHT);
	Object[] itemDir = {"0 %"," 1 %"," 2 %"," 3 %"," 4 %"," 5 %"," 6 %"," 7 %"," 8 %"," 9 %"};
	JComboBox cbDir = new JComboBox(itemDir);
	JLabel labAng1 = new JLabel("方位角：",JLabel.RIGHT);
	Object[] itemAng1 = {" 0°（真南）"," ±15°"," ±30°"," ±45°（南東、南西）", " ±60°"," ±75°",
								" ±90°（真東、真西）", " ±105°"," ±120°"," ±135°（北東、北西）", " ±150°"," ±165°"," ±180°（真北）"};
	/**
	 * Its index becomes angA (0 to 12, 15° steps), which readDataRead2 uses to choose a line in
	 * the point file.
	 */
	JComboBox cbAng1 = new JComboBox(itemAng1);
	JLabel labAng2 = new JLabel("傾斜角：",JLabel.RIGHT);
	Object[] itemAng2 = {" 0°"," 10°"," 20°"," 30°"," 40°"," 50°"," 60°"," 70°"," 80°"," 90°"};
	JComboBox cbAng2 = new JComboBox(itemAng2);
	JButton btnWr = new JButton("write(kishouD2A.dat)");
	JPanel pC = new JPanel();			// Panel-Center
	JPanel pC1 = new JPanel();
	JPanel pC1n = new JPanel();
	JLabel labDisp = new JLabel("表示ﾃﾞｰﾀ（801）：",JLabel.RIGHT);
	Object[] itemD = {"観測地点","指定面日射量","指定面発電量","最適面日射量","最適面発電量",
					"最適日射<->指定日射","最適発電<->指定発電","指定発電<->指定日射",
					"最適発電<->最適日射","最適発電<->指定日射","一覧表"};
	/**
	 * Index 0 plots the points, 1 to 4 colour the map by one value, 5 to 9 draw scatter plots of
	 * two values, and 10 shows the list.
	 */
	JComboBox cbDisp = new JComboBox(itemD);
	JLabel labRange = new JLabel("",JLabel.CENTER);
	JPanel pC1m = new JPanel();
	JTextField tf = new JTextField();
	JTextArea ta = new JTextArea(10,20);
	JScrollPane sPane = new JScrollPane(ta);
		
	JPanel pC2 = new JPanel();
	JPanel pC2n = new JPanel();
	JButton btnBP = new JButton("基準地点設定");
	JLabel labBPv = new JLabel("",JLabel.CENTER);
	JButton btnAA = new JButton("任意角年間発電");
	JPanel pC2m = new JPanel();
	/**
	 * w1 and h1 are taken from pC1m on each paint; dx, dy, x0 and y0 are set only in pC2m's paint
	 * but are also used as margins by paintC1, paintC1G, drawCor and mouseP.
	 */
	int w1,h1;						// pC1m View-Kishou
	int w2,h2;
	int x0,y0,dx,dy;
	int xpos,ypos;
	JPanel pS = new JPanel();			// Panel-South
	/**
	 * Each row has 17 cells: columns 0 to 2 are headings, 3 to 14 are the months, 15 is the annual
	 * total and 16 the average.
	 */
	JLabel[] labM = new JLabel[17];
	JLabel[] labC = new JLabel[17];
	JLabel[] labA = new JLabel[17];
	JLabel[] labD = new JLabel[17];
	JLabel[] labR = new JLabel[17];
	JLabel[] labT = new JLabel[17];
	/**
	 * Day counts add up to 365, which readDataSet2 divides by for the day-weighted daily mean.
	 */
	int[] MD = {31,28,31,30,31,30,31,31,30,31,30,31};		// 月日
	/**
	 * Monthly percentage lost to cell heating; calcKWH and writeData multiply by (1 - te/100),
	 * e.g. 20 in June gives a factor of 0.8.
	 */
	int[] te = {10,10,15,15,15,20,20,20,15,15,15,10};		// 素子の温度上昇損失

	/**
	 * Irradiation is always stored in kWh/m2 per day; uf[unit] scales it only when it is shown,
	 * and changeData divides typed MJ values back by 3.6.
	 */
	int unit = 0;												// 表示単位　kWh/m2/日
	String[] unitS = {"kWh/m2/日", "MJ/m2/日"};				// 表示単位定義
	double[] uf = {1.0, 3.6};									// 表示単位 換算係数

	int NP = 801;
	/**
	 * recNo holds the record number read from the point list (1 to 801); irecNo maps recNo-1 back
	 * to a row index, so loops over irecNo visit rows in record order.
	 */
	int[] recNo = new int[NP];
	int[] irecNo = new int[NP];
	/**
	 * posNo names the data file that readDataOpen2 opens for each row.
	 */
	int[] posNo = new int[NP];
	String[] nam = new String[NP];
	/**
	 * Columns are posNo, mean daily fixed-plane irradiation, annual fixed-plane kWh, mean daily
	 * optimum-plane irradiation, annual optimum-plane kWh and optimum tilt; dispList fills it and
	 * sortData orders rows by one column.
	 */
	double[][] dat = new double[NP][6];		// 表示数値
	/**
	 * 1 while the list header and scroll pane sit in pC1m, so dispList adds them and dispM removes
	 * them only once.
	 */
	int pane = 0;						// 一覧表表示で使用
	int ksort = 0;						// 表示ﾃﾞｰﾀ基準 1,2,3,...
	int ksortup = 1;					// 昇順/降順 1/-1
	/**
	 * Row indices in display order; dispList walks it from the end when ksortup is -1.
	 */
	int[] kidx = new int[NP];			// 表示順番
	Font font;							// 一覧表で使用

	/**
	 * In applet mode only these rows get ken = 1; init selects row 585 at start.
	 */
	int[] appPos = {0,229,334,419,498,531,585,649,683};	// #47
	BufferedReader br;
	double kW;
	int errF = 0;						// 1: calcKWH could not read the panel size or a loss
	/**
	 * ixD is the cbDisp index recorded by disp or dispM; ixP is the selected row of cbPos.
	 */
	int ixD,ixP;
	String nnam="";
	/**
	 * Optimum tilt of the last point read, taken from the point file by readDataRead2.
	 */
	double ang=0;
	/**
	 * In these four arrays, entries 0 to 11 are the months; for irradiation 13 is the day-weighted
	 * daily mean, while for kWh 12 is the annual total and 13 the monthly average.
	 */
	double[] aa = new double[14];		// 指定面 日射量
	double[] dd = new double[14];		// 同上 発電量
	double[] rr = new double[14];		// 最適面 日射量
	double[] tt = new double[14];		// 最適 発電量	

	/**
	 * aa1 and rr1 copy the monthly irradiation; iaa and irr mark months overwritten in changeData,
	 * whose cells disp then draws with a blue border.
	 */
	double[] aa1 = new double[12];
	double[] rr1 = new double[12];
	int[] iaa = new int[12];
	int[] irr = new int[12];
	
	/**
	 * Row of the base point, or -1 when none is set; the *0 arrays below hold its snapshot from
	 * dispBP.
	 */
	int bpNo = -1;
	double ang0 = 0.0;
	double[] aa0 = new double[14];		// 基準地点 指定面 日射量
	double[] dd0 = new double[14];		// 同上 発電量
	double[] rr0 = new double[14];		// 最適面 日射量
	double[] tt0 = new double[14];		// 最適 発電量
	/**
	 * The four colours follow the four series (fixed irradiation, fixed kWh, optimum irradiation,
	 * optimum kWh); the scatter plot reuses them for the regional groups.
	 */
	Color[] cc = {new Color(0xff8000),Color.GREEN,Color.BLUE,Color.RED};
	/**
	 * Five map bins ordered from the highest value (red) to the lowest (blue).
	 */
	Color[] ccD = {Color.RED,Color.YELLOW,Color.GREEN,Color.CYAN,Color.BLUE};
	Color colB1 = new Color(0xffccff);
	Color colB2 = new Color(0xccffcc);
	double[] Lat = new double[NP];
	double[] Lon = new double[NP];
	double[] Hei = new double[NP];
	/**
	 * Val is the map value or scatter x, and Val2 the scatter y, for each row; dispM fills both.
	 */
	double[] Val = new double[NP];
	double[] Val2 = new double[NP];
	double lat,lon,hei;
	double vmax,vmin,vmax2,vmin2;
	int xmin,xmax,ymin,ymax;
	/**
	 * Scatter point picked by a click; paintC1G replaces it with the plotted point nearest the
	 * click.
	 */
	int ixPD = -1;						// マップ上の選択地点　ixP:セレクターボックスの選択
	int optF = 0;		// inset map / regression line toggle
	int okiW=0, okiH=0;

	/**
	 * Regression results per group: 0 is all points and 1 to 4 the row ranges bounded by k3n.
	 */
	int[] corn = new int[5];
	double[] corr = new double[5];		// 散布図
	double[] cora = new double[5];
	double[] corb = new double[5];
	/**
	 * 1 for rows kept in 47-point mode; every filtered loop skips rows where it is 0.
	 */
	int[] ken = new int[NP];
	int k47 = 0;							// 0: 801 points, 1: 47 points
	int[] k47n = {NP,47};
	/**
	 * Exclusive end rows of the four regional groups; setting k3n[0] to NP merges them into one,
	 * which init does for param0 below 100 and mouseP toggles.
	 */
	int[] k3n = {155,642,783,NP};		// 北海道,本州,九州・四国,沖縄
	/**
	 * Captured when the fields are set up, before init can change k3n[0], so it always holds the
	 * first regional boundary, 155.
	 */
	int k3n0 = k3n[0];
	
	double earthRadius = 6370.0;

	int mapN = 0;
	/**
	 * Longitude and latitude bounds of the map image's reference corners; ddeg widens the range in
	 * which paintC1 draws the click marker.
	 */
	int lon1=130, lon2=145;
	int lat1=30,  lat2=45;
	int ddeg = 5;
	/**
	 * pgw and pgh are the map image's pixel size; the reference points below are in image pixels
	 * and are scaled by w/pgw and h/pgh.
	 */
	int w,h,rs,pgw,pgh;
	Image img = null;
	Image imgJ = null;

	int zm = 100;
	int zmx,zmy;
	int zmLon = 133;
	int zmLat = 34;

	/**
	 * m1 is the (lon1, lat1) corner, m2 (lon2, lat1), m3 (lon2, lat2) and m4 (lon1, lat2); both
	 * conversions interpolate between the left and right edges these points define.
	 */
	int m1x = 46,	m1y = 469;		// map reference points
	int m2x = 422,	m2y = 469;		// for convAtoS1 / convS1toA
	int m3x = 383,	m3y = 28;
	int m4x = 59,	m4y = 28;
	/**
	 * Longitude and latitude, in radians, of the last map click; sc holds its screen position, and
	 * sc[0] > 0 means a click has happened.
	 */
	double tc,fc;
	double[] qc = new double[3];
	int[] sc = new int[2];
	double alpha0=23.433333333333334,longitude0=135d;
	int nightMode = 0;

	int dtime;
	double sunDecl;
	double timeOfDay,deltaT,timeOffset,fVal;
	double vx,vy,vz,vx0,vy0,vz0,vx1,vy1,vz1,vx2,vy2,vz2;
	double[] ex = new double[3];
	double[] ey = new double[3];
	double[] ez = new double[3];
	double[] bx = new double[3];
	double[] by = new double[3];
	double[] bz = new double[3];
	DecimalFormat df0 = new DecimalFormat("0.0");			// 方位角,... 
	DecimalFormat df1 = new DecimalFormat("0.00");	// 発電量

	Border border1 = BorderFactory.createLineBorder(Color.GREEN,1);
	Border border2 = BorderFactory.createLineBorder(Color.ORANGE,1);

		
	/**
	 * As an application, two arguments are read as param0 and param1; with none, both stay 0.
	 */
	public static void main(String[] args) {
	//##### Main
		appletMode = 0;
		if(args.length > 0) {
			param0 = Integer.parseInt(args[0]);		// ixD
			param1 = Integer.parseInt(args[1]);		// k47
		}
		JFrame frame
			= new JFrame("SunShine2PV: "
			+ "太陽光発電システムの発電量予測 " +
			"2（1961-1990 平均日射量に基づく）" + " " + version);
		// The application constructor calls init itself, because no applet container does it here.
		frame.getContentPane().add(new SunShine2PV("Win"));
		frame.setSize(750, 650);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	/**
	 * An applet container calls init after this empty constructor.
	 */
	public SunShine2PV() {					// Applet
	}
	public SunShine2PV(String dummy) {		// Application
		init();
	}	
	public void init() {
	//***** init
		if(appletMode == 1) {
			param0 = Integer.parseInt(getParameter("param0"));		// ixD
			param1 = Integer.parseInt(getParameter("param1"));		// k47
		}
		// Below 100 the regional groups are merged by setting k3n[0] to NP; otherwise the hundreds
		// are removed, e.g. 105 becomes display 5 with regions kept.
		if(param0 < 100) {
			k3n[0] = NP;
		} else {
			param0 %= 100;
		}
		Container cp=getContentPane();
			cp.setLayout(new BorderLayout());
		// GridLayout fills row by row, so the order of the add calls below fixes each control's
		// position in the 3 by 6 grid.
		pN.setLayout(new GridLayout(3,6));				// Panel-North
			pN.add(labPos);
			labPos.setOpaque(true);
			labPos.setBackground(colB1);
			pN.add(cbPos);
			// Runs before any listener is attached, so adding the 801 entries fires no handler
			// while the point arrays are still being filled.
			setPos();
			cbPos.setMaximumRowCount(30);
			cbPos.setBackground(colB1);
			pN.add(labEfi);
			labEfi.setOpaque(true);
			labEfi.setBackground(colB2);
			pN.add(cbEfi);
			cbEfi.setEditable(true);
			cbEfi.setMaximumRowCount(10);
			pN.add(chkA);
			chkA.setBackground(colB1);
			pN.add(chkD);
			chkD.setBackground(colB1);
			pN.add(labKW);
			labKW.setOpaque(true);
			labKW.setBackground(colB2);
			pN.add(cbKW);
			cbKW.setEditable(true);
			cbKW.setMaximumRowCount(10);
			pN.add(labDir);
			labDir.setOpaque(true);
			labDir.setBackground(colB2);
			pN.add(cbDir);
			cbDir.setEditable(true);
			cbDir.setMaximumRowCount(10);
			pN.add(chkR);
			chkR.setBackground(colB1);
			pN.add(chkT);
			chkT.setBackground(colB1);
			pN.add(labAng1);
			labAng1.setOpaque(true);
			labAng1.setBackground(colB2);
			pN.add(cbAng1);
			cbAng1.setMaximumRowCount(13);
			pN.add(labAng2);
			labAng2.setOpaque(true);
			labAng2.setBackground(colB2);
			pN.add(cbAng2);
			cbAng2.setMaximumRowCount(10);
			pN.add(new JLabel());
			pN.add(btnAA);
		cp.add(pN,BorderLayout.NORTH);
		pC.setLayout(new GridLayout(1,2));				// Panel-Center
			pC1.setLayout(new BorderLayout());			// kishou
				pC1n.setBackground(Color.WHITE);
				pC1n.setLayout(new GridLayout(1,3));
				pC1n.add(labDisp);
				labDisp.setOpaque(true);
				labDisp.setBackground(labDisp.getBackground());
				
				pC1n.add(cbDisp);
				cbDisp.setMaximumRowCount(11);
				pC1n.add(labRange);
				// The display selector and the base-point and write buttons are shown only in
				// application mode.
				if(appletMode == 0) {
					pC1.add(pC1n,BorderLayout.NORTH);
				}
			// The panel records its size in w1 and h1 before paintC1, which uses them for every
			// map and scatter coordinate.
			pC1m = new JPanel() {
			//***** paint
				public void paint(Graphics g) {
					super.paint(g);
					w1 = getWidth();
					h1 = getHeight();
					paintC1(g);
				}
			};
				pC1.add(pC1m);
			pC.add(pC1);
			pC2.setLayout(new BorderLayout());			// graph
				pC2n.setBackground(Color.WHITE);
				pC2n.setLayout(new GridLayout(1,3));
				pC2n.add(btnBP);
				pC2n.add(labBPv);
				pC2n.add(btnWr);
				if(appletMode == 0) {
					pC2.add(pC2n,BorderLayout.NORTH);
				}
			// Margins are one tenth of the panel size, and the origin of the monthly graph is at
			// the bottom-left margin.
			pC2m = new JPanel() {
				public void paint(Graphics g) {
					super.paint(g);
					w2 = getWidth();
					h2 = getHeight();
					dx = w2/10;
					dy = h2/10;
					x0 = dx;
					y0 = h2 - dy;
					paintC2(g);
				}
			};
			pC2.add(pC2m);
		pC.add(pC2);
		cp.add(pC);
		pS.setBackground(Color.white);
		// Six rows of 17: months, temperature loss, fixed irradiation, fixed kWh, optimum
		// irradiation and optimum kWh.
		pS.setLayout(new GridLayout(6,17));
		labM[0] = new JLabel("",JLabel.RIGHT);
		labM[1] = new JLabel("",JLabel.LEFT);
		labM[2] = new JLabel("月",JLabel.CENTER);
			setBF1(labM[2],Color.BLACK);
		for(int i=0; i<12; i++) {
			labM[i+3] = new JLabel(i+1+"月",JLabel.CENTER);
				setBF1(labM[i+3],Color.BLACK);
		}
		labM[15] = new JLabel("年間",JLabel.CENTER);
			setBF1(labM[15],Color.BLACK);
		labM[16] = new JLabel("平均",JLabel.CENTER);
			setBF1(labM[16],Color.BLACK);
		labC[0] = new JLabel("面",JLabel.CENTER);
		labC[1] = new JLabel("温度ﾛｽ");
		labC[2] = new JLabel("（ % ）");
		for(int i=0; i<3; i++) {
			labC[i].setForeground(Color.GRAY);
				setBF1(labC[i],Color.GRAY);
		}
		for(int i=0; i<12; i++) {
			labC[i+3] = new JLabel(""+te[i]+"% ",JLabel.RIGHT);
				setBF1(labC[i+3],Color.GRAY);
		}
		labC[15] = new JLabel("",JLabel.CENTER);
			setBF1(labC[15],Color.GRAY);
		labC[16] = new JLabel("",JLabel.CENTER);
			setBF1(labC[16],Color.GRAY);
		labA[0] = new JLabel("指定",JLabel.CENTER);
			setBF1(labA[0],cc[0]);
		labA[1] = new JLabel("日射",JLabel.CENTER);
			setBF1(labA[1],cc[0]);
		labA[2] = new JLabel("kWh/m2",JLabel.CENTER);
			setBF1(labA[2],cc[0]);
		for(int i=0; i<14; i++) {
			labA[i+3] = new JLabel("",JLabel.RIGHT);
				setBF1(labA[i+3],cc[0]);
		}
		labD[0] = new JLabel("",JLabel.CENTER);
			setBF1(labD[0],cc[1]);
		labD[1] = new JLabel("発電",JLabel.CENTER);
			setBF1(labD[1],cc[1]);
		labD[2] = new JLabel("kWh",JLabel.CENTER);
			setBF1(labD[2],cc[1]);
		for(int i=0; i<14; i++) {
			labD[i+3] = new JLabel("",JLabel.RIGHT);
				setBF1(labD[i+3],cc[1]);
		}
		labR[0] = new JLabel("最適",JLabel.CENTER);
			setBF1(labR[0],cc[2]);
		labR[1] = new JLabel("日射",JLabel.CENTER);
			setBF1(labR[1],cc[2]);
		labR[2] = new JLabel("kWh/m2",JLabel.CENTER);
			setBF1(labR[2],cc[2]);
		for(int i=0; i<14; i++) {
			labR[i+3] = new JLabel("",JLabel.RIGHT);
				setBF1(labR[i+3],cc[2]);
		}
		labT[0] = new JLabel("",JLabel.CENTER);
			setBF1(labT[0],cc[3]);
		labT[1] = new JLabel("発電",JLabel.CENTER);
			setBF1(labT[1],cc[3]);
		labT[2] = new JLabel("kWh",JLabel.CENTER);
			setBF1(labT[2],cc[3]);
		for(int i=0; i<14; i++) {
			labT[i+3] = new JLabel("",JLabel.RIGHT);
				setBF1(labT[i+3],cc[3]);
		}
		for(int i=0; i<17; i++) {
			pS.add(labM[i]);
		}
		for(int i=0; i<17; i++) {
			pS.add(labC[i]);
		}
		for(int i=0; i<17; i++) {
			pS.add(labA[i]);
		}
		for(int i=0; i<17; i++) {
			pS.add(labD[i]);
		}
		for(int i=0; i<17; i++) {
			pS.add(labR[i]);
		}
		for(int i=0; i<17; i++) {
			pS.add(labT[i]);
		}
		cp.add(pS,BorderLayout.SOUTH);
			// The checkboxes only change which series paintC2sub draws; disp(1) refreshes the
			// labels without rereading the file before the repaint.
			ActionListener hz = new ActionListener() {
			//***** actionPerformed
				public void actionPerformed(ActionEvent e) {
					Object source = e.getSource();
					if(source==chkA) {
						disp(1);
					}
					if(source==chkD) {
						disp(1);
					}
					if(source==chkR) {
						disp(1);
					}
					if(source==chkT) {
						disp(1);
					}
					// Both the write and dialog paths return early; writeData reloads the point
					// itself and the dialog is modal.
					if(source==btnWr) {
						writeData();
						return;
					}
					if(source==btnBP) {
						dispBP();
					}
					if(source==btnAA) {
						// Combo entries read "n:  name", so the text after the first space is
						// passed as the dialog title.
						String ss = (String)cbPos.getSelectedItem();
						int ix = ss.indexOf(" ");
						new MyDialogAA(ss.substring(ix+1));
						return;
					}
					repaint();			
				}
			};
		chkA.addActionListener(hz);
		chkD.addActionListener(hz);
		chkR.addActionListener(hz);
		chkT.addActionListener(hz);
		btnWr.addActionListener(hz);
		btnBP.addActionListener(hz);
		btnAA.addActionListener(hz);
			ItemListener iz = new ItemListener() {
				Object item0;
			//***** itemStateChanged
				public void itemStateChanged(ItemEvent e) {
					// A combo box fires a deselect and a select for one change; only the select is
					// handled, the deselected entry kept to put back an entry that can't be read.
					if(e.getStateChange()==ItemEvent.DESELECTED) {
						item0 = e.getItem();
						return;
					}
					Object source = e.getSource();
					// A new point rereads only that point and repaints; the map values stay as
					// they are.
					if(source==cbPos) {
						disp(0);
						repaint();
						return;
					}
					// A size or loss change recalculates kWh from the arrays already loaded, then
					// falls through to dispM or dispList, which recalculate every point.
					if(source==cbKW) {
						disp(1);
					}
					if(source==cbEfi) {
						disp(1);
					}
					if(source==cbDir) {
						disp(1);
					}
					// After the one message, the previous entry goes back and everything is
					// recomputed with it, rather than every point showing the message.
					if(errF == 1) {
						errF = 0;
						((JComboBox)source).setSelectedItem(item0);
						return;
					}
					// Angle changes need a fresh file read, because each plane has its own line in
					// the point file.
					if(source==cbAng1) {
						disp(0);
					}
					if(source==cbAng2) {
						disp(0);
					}
					// Index 10 is the list view; every other index goes through dispM.
					if(cbDisp.getSelectedIndex() < 10) {
						dispM();
					} else {
						dispList(0);
					}
					repaint();
				}
			};
		cbPos.addItemListener(iz);
		cbKW.addItemListener(iz);
		cbEfi.addItemListener(iz);
		cbDir.addItemListener(iz);
		cbAng1.addItemListener(iz);
		cbAng2.addItemListener(iz);
		cbDisp.addItemListener(iz);
			labDisp.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					changeNum();
				}
			});
			ta.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// The clicked row is y over the line height; rows are counted as dispList
					// shows them, points left out of the list skipped and descending mirrored.
					int ih = e.getY()/ta.getFontMetrics(ta.getFont()).getHeight();
					for(int ii=0, nn=0; ii<NP; ii++) {
						int idx = kidx[ii];
						if(ksortup < 0) idx = kidx[NP-ii-1];
						if(k47==1 && ken[idx]==0) continue;
						if(nn++ == ih) cbPos.setSelectedIndex(idx);
					}
				}
			});
			labA[2].addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					changeUnit();
				}
			});
			labR[2].addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					changeUnit();
				}
			});
			// Only the twelve month cells take edits; changeData acts on right clicks.
			for(int i = 3; i < 15; i++ ) {
				labA[i].addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						changeData(e);
					}
				});
				labR[i].addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						changeData(e);
					}
				});
			}
			pC1m.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					mouseP(e,1);
				}
			});
			pC1m.addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseMoved(MouseEvent e) {
					mouseP(e,0);
				}
			});
			// A header click reorders the rows already in dat; dispList(1) reprints without
			// rereading files.
			tf.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					sortData(e.getX());
					dispList(1);
				}
			});
		pN.setBorder(border2);
		pC.setBorder(border2);
			pC1.setBorder(border2);
				pC1n.setBorder(border2);
			pC2.setBorder(border2);
				pC2n.setBorder(border2);
		pS.setBorder(border2);
		// This fires the item listener, which loads the point through disp(0).
		cbPos.setSelectedIndex(585);	// #47
		if(appletMode == 1) {
			cbPos.setEnabled(false);
		}
		cbKW.setSelectedIndex(2);	// 3kW
		cbEfi.setSelectedIndex(6);	// 6%
		cbDir.setSelectedIndex(5);	// 5%
		cbAng2.setSelectedIndex(0);	// 傾斜角 0°
		cbDisp.setSelectedIndex(param0);
		// changeNum flips k47 again, so after these two lines k47 equals param1; e.g. param1 0
		// gives 1 here and 0 after changeNum.
		k47 = 1 - param1;
		changeNum();
		repaint();
		
	}
	
	/**
	 * Group 0 covers rows 0 to N-1, group 1 rows 0 to k3n[0]-1, and group g rows k3n[g-2] to
	 * k3n[g-1]-1; with k3n {155,642,783,801} group 2 is rows 155 to 641. In 47-point mode only
	 * flagged rows count.
	 */
	public void calcCor(int N, double[] tpx, double[] tpy, int group, int[] nn, double[] rr, double[] aa, double[] bb) {
	//***** calc Correlation and Regression
	// y = a*x + b

		double sx=0, sy=0, sxx=0, syy=0, sxy=0;
		int n0=0, n1=N;
		int nn1=0;
		double mx,my,sdx=0,sdy=0,sxy0=0;

		if(group==0) {
			n0=0; n1=N;
		} else if(group == 1) {
			n0=0; n1=k3n[group-1];
		} else {
			n0=k3n[group-2]; n1=k3n[group-1];
		}
		for(int i = n0; i< n1; i++) {
			if(k47==1 && ken[i]==0) continue;
			nn1++;
			sx  += tpx[i];
			sy  += tpy[i];
			sxx += tpx[i]*tpx[i];
			syy += tpy[i]*tpy[i];
			sxy += tpx[i]*tpy[i];
		}
		// r comes from centred sums, while the slope and intercept come from the raw sums of the
		// least-squares formula; nn is stored so drawCor can skip groups with one point or none.
		mx = sx/nn1;
		my = sy/nn1;
		sdx = 0;
		sdy = 0;
		sxy0 = 0;
		for(int i = n0; i< n1; i++) {
			if(k47==1 && ken[i]==0) continue;
			double dx = tpx[i];
			double dy = tpy[i];
			sdx += (dx-mx)*(dx-mx);		// sdx2
			sdy += (dy-my)*(dy-my);		// sdy2
			sxy0 += (dx-mx)*(dy-my);	// sxy
		}
		System.out.println("calcCor: nn="+nn1);
		nn[group] = nn1;
		rr[group] = sxy0 / Math.sqrt(sdx) / Math.sqrt(sdy);
		aa[group] = (nn1*sxy - sx*sy) / (nn1*sxx - sx*sx);
		bb[group] = (sxx*sy - sxy*sx) / (nn1*sxx - sx*sx);
	}

	/**
	 * fSw 0 is for the displayed point and also writes the annual and average labels; fSw 1 fills
	 * the arrays only, which is how the base point is recalculated.
	 */
	public void calcKWH(int fSw, double[] kj, double[] hd, double[] kak, double[] hta) {
	//***** calc KWH
		try {
			String s1 = (String)cbKW.getSelectedItem();
			// The combo boxes are editable, so the number is read up to the unit text; a bare
			// number with no "k" or "%" is also accepted. On a parse failure a message is shown,
			// kW and the arrays keep whatever was set before, and errF is set.
			int ix = s1.indexOf("k");
			if(ix < 0) ix = s1.length();
			kW = Double.parseDouble(s1.substring(0,ix).trim());
			String s2 = (String)cbEfi.getSelectedItem();
			ix = s2.indexOf("%");
			if(ix < 0) ix = s2.length();
			double kE = Double.parseDouble(s2.substring(0,ix).trim());
			String s3 = (String)cbDir.getSelectedItem();
			ix = s3.indexOf("%");
			if(ix < 0) ix = s3.length();
			double kDir = Double.parseDouble(s3.substring(0,ix).trim());
			hta[12] = 0;
			hd[12] = 0;
			for(int i=0; i<12; i++) {
				// E.g. 3.0 kWh/m2 a day in January at 3 kW with 6% and 5% losses: 3.0*31*3 = 279,
				// times 0.9 = 251.1, times 0.94 = 236.0, times 0.95 = 224 kWh.
				hd[i] = kj[i] * MD[i] * kW * (1-te[i]/100d) * (1-kE/100d) * (1-kDir/100d);
				hta[i] = kak[i] * MD[i] * kW * (1-te[i]/100d) * (1-kE/100d) * (1-kDir/100d);
				hd[12] += hd[i];
				hta[12] += hta[i];
			}
			if(fSw == 0) {
				labD[15].setText("" + (int)(hd[12]+0.5) +" ");
				labT[15].setText("" + (int)(hta[12]+0.5) +" ");
				// Entry 13 holds the monthly average only when fSw is 0; for the base point it
				// keeps its snapshot value.
				hd[13] = hd[12]/12;
				hta[13] = hta[12]/12;
				labD[16].setText("" + (int)(hd[13]+0.5) +" ");
				labT[16].setText("" + (int)(hta[13]+0.5) +" ");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			errF = 1;
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(pf,
				"入力データが不正です", "メッセージ", JOptionPane.PLAIN_MESSAGE);
		}
	}
	
	public void changeData(MouseEvent e) {
		// Edits survive only in display 0, where dispM returns before its all-point loop and its
		// closing disp(0), either of which would reread the file over the typed values.
		if(ixD != 0) {
			JOptionPane.showMessageDialog(pf,
				"表示ﾃﾞｰﾀ「観測地点」のみ有効", "メッセージ", JOptionPane.PLAIN_MESSAGE);
			return;
		}
		if(e.getButton() != MouseEvent.BUTTON3) return;
		String jleg = "";
		JLabel jlab = null;
		int ixd = 0;
		int retF = 1;		// 0: restore the original values
		int i = 3;
		// i is kept after the break: labA[i] or labR[i] is month i-2, so cell 3 is January.
		for(; i < 15; i++ ) {
			if(e.getSource() == labA[i]) {
				jlab = labA[i];
				ixd = 0;
				break;
			} else if(e.getSource() == labR[i]) {
				jlab = labR[i];
				ixd = 2;
				break;
			}
		}
		if(ixd == 0) {
			jleg = "指定面";
		} else {
			jleg = "最適面"; 
		}
		jleg += "の "+(i-2)+"月の日射量は？\n（ -1： 指定面/最適面すべて 本来の値に戻す ）";
		setBF2(jlab);
		// setBF2 marks the cell being edited with a red border until disp resets the borders.
		String s1 = JOptionPane.showInputDialog(pf, jleg, jlab.getText());
		if(s1 == null || s1.equals("")) {
			disp(1);				// Cancel
			return;
		}
		// A trailing comma lets every value end at a comma; values fill consecutive months from
		// the clicked one, e.g. "4.1,4.5" on March sets March and April, and entries past December
		// are dropped.
		s1 += ",";
		int ix0 = -1;
		int ix;
		double dk;
		for(; i < 15; i++ ) {
			ix = s1.indexOf(",", ix0 + 1);
			if(ix < 0) break;
			try {
				// A value that can't be parsed ends the entry; the values already taken are kept.
				dk = Double.parseDouble(s1.substring(ix0+1, ix));
			} catch (Exception ex) {
				break;
			}
			ix0 = ix;
			// A negative value makes disp(0) reread the file, restoring both planes and clearing
			// every override mark.
			if(dk < 0) {
				retF = 0;
				break;
			}
			if(unit == 1) {
				dk = dk / uf[unit];
			}
			if(ixd == 0) {
				aa[i-3] = dk;
				aa1[i-3] = dk;
				iaa[i-3] = 1;
			} else {
				rr[i-3] = dk;
				rr1[i-3] = dk;
				irr[i-3] = 1;
			}
		}
		// retF 1 keeps the edited arrays and only recalculates kWh and labels.
		disp(retF);
		if(cbDisp.getSelectedIndex() < 10) {
				dispM();
		} else {
			dispList(0);
		}
	}
	
	public void changeNum() {
		k47 = 1 - k47;		// toggle 0: 801 points / 1: 47 points
		labDisp.setText("表示ﾃﾞｰﾀ（" + k47n[k47] + "）：");
		// Uses the ixD stored by the last disp or dispM, not the combo box directly.
		if(ixD < 10) {
			dispM();
		} else {
			dispList(0);
		}
		repaint();
	}

	public void changeUnit() {
		unit = 1 - unit;
		labA[2].setText(unitS[unit]);
		labR[2].setText(unitS[unit]);
		// Stored values don't change, so the labels and map are rescaled, and the list is only
		// reprinted because dispList multiplies dat by uf at print time.
		disp(1);
		if(ixD < 10) {
			dispM();
		} else {
			dispList(1);
		}
		repaint();
	}
	
	public void disp(int fSw) {
	//***** disp
		ixP = cbPos.getSelectedIndex();
		ixD = cbDisp.getSelectedIndex();
		int angA = cbAng1.getSelectedIndex();
		int ang2 = cbAng2.getSelectedIndex();
		// Reading resets the copies and override marks, so edits from changeData last only until
		// the next reread.
		if(fSw == 0) {
		readData2(ixP,angA,ang2);
			for(int i=0; i<12; i++) {
				aa1[i] = aa[i];
				iaa[i] = 0;
				rr1[i] = rr[i];
				irr[i] = 0;
			}
		}
		calcKWH(0,aa,dd,rr,tt);
		// Skipped after a parse error so the message isn't shown twice for one entry.
		if(bpNo >= 0 && errF == 0) {
			// The base point keeps its stored irradiation, but its kWh follows the current panel
			// size and losses; an entry that can't be read has already been reported.
			calcKWH(1,aa0,dd0,rr0,tt0);
		}
	
		for(int i=0; i<14; i++) {
			labA[i+3].setText("" + df1.format(aa[i]*uf[unit]) +" ");
			labD[i+3].setText("" + (int)(dd[i]+0.5) +" ");
			labR[i+3].setText("" + df1.format(rr[i]*uf[unit]) +" ");
			labT[i+3].setText("" + (int)(tt[i]+0.5) +" ");
			if(i<=11) {
				if(iaa[i]==0) {
					setBF1(labA[i+3],cc[0]);
				} else {
					setBF3(labA[i+3]);
				}
				if(irr[i]==0) {
					setBF1(labR[i+3],cc[2]);
				} else {
					setBF3(labR[i+3]);
				}
			}
		}
		// Only the part of the name after "/" is shown, split over two cells: the first two
		// characters, then the rest.
		int ii = nam[ixP].indexOf("/");
		nnam = nam[ixP].substring(ii+1);
		if(nnam.length() < 3) {
			labM[0].setText(nnam);
			labM[1].setText("");
		} else {
			labM[0].setText(nnam.substring(0,2));
			labM[1].setText(nnam.substring(2));
		}
		labA[15].setText("");
		labR[15].setText("");		
		labT[0].setText( df0.format(ang) + "°");
		setToolTipText();
	}
	
	/**
	 * Both setting and clearing copy the current arrays; only bpNo >= 0 decides whether the base
	 * series is used.
	 */
	public void dispBP() {
	//***** dispBP
		if(bpNo < 0) {
			bpNo = cbPos.getSelectedIndex();
			labBPv.setText((String)cbPos.getSelectedItem());
			btnBP.setText("基準地点解除");
		} else {
			bpNo = -1;
			labBPv.setText("");
			btnBP.setText("基準地点設定");
		}
		// update base data
		for (int i=0; i<14; i++) {
			ang0 = ang;
			aa0[i] = aa[i];
			dd0[i] = dd[i];
			rr0[i] = rr[i];
			tt0[i] = tt[i];
		}
	}

	public void dispList(int ff) {
	//***** dispList
		double ufac = uf[unit];
		int angA = cbAng1.getSelectedIndex();		// direction
		int ang2 = cbAng2.getSelectedIndex();		// elevation angle

		// ff 0 rebuilds dat from the files and resets the order to record order; any other value
		// reprints dat as it stands.
		if(ff == 0) {
		// initial
			if(pane == 0) {
				pC1m.setLayout(new BorderLayout());
				font = new Font("Monospaced",Font.PLAIN,12);
				tf.setFont(font);
				tf.setText("No. recNo 地点名　　　 指定日射 発電  最適日射 発電 角度");
				pC1m.add(tf,BorderLayout.NORTH);
				ta.setFont(font);
				ta.setBackground(new Color(0xffffcc));
				pC1m.add(sPane);
				labRange.setText("都道府県別");
			}
			pane = 1;
			ksort = 0;
			ksortup = 1;
			// The file is read before the 47-point check, so all 801 files are opened in either
			// mode, but dat is filled only for rows that are listed.
			for(int i=0; i<NP; i++) {
				int ix = irecNo[i];			// 並び順は　recNoで
				kidx[ix] = ix;
				readData2(ix,angA,ang2);
				if(k47==1 && ken[ix]==0) continue;
				calcKWH(0,aa,dd,rr,tt);
				dat[ix][0] = posNo[ix];
				dat[ix][1] = aa[13];
				dat[ix][2] = dd[12];
				dat[ix][3] = rr[13];
				dat[ix][4] = tt[12];
				dat[ix][5] = ang;
			}
		}
		// Each row is fixed-width text: number, posNo, name, then the five dat values, with
		// irradiation scaled to the current unit.
		ta.setText("");
		int nn = 0;
		for(int ii=0; ii<NP; ii++) {
			int idx = kidx[ii];
			if(ksortup < 0) idx = kidx[NP-ii-1];
			if(k47==1 && ken[idx]==0) continue;
			ta.append(toStr(""+(++nn),3));		// No.
			ta.append(toStr(""+(int)dat[idx][0],6)+" ");
			ta.append(toStrT(nam[idx],16));		// name
			ta.append(toStr(df1.format(dat[idx][1]*ufac),5));
			ta.append(toStr(""+(int)(dat[idx][2]+0.5),5));
			ta.append(toStr(df1.format(dat[idx][3]*ufac),10));
			ta.append(toStr(""+(int)(dat[idx][4]+0.5),5));
			ta.append(toStr(df0.format(dat[idx][5]),5)+"\n");
		}
		ta.setCaretPosition(0);
		// The loop left the last point's values in the shared arrays, so the selected point is
		// read again.
		disp(0);
	}

	public void dispM() {
	//***** dispM
		int vi0=0, vx0=0;						// max/min idx
		int vi2=0, vx2=0;
		double ufac = uf[unit];
		ixD = cbDisp.getSelectedIndex();
		int ixD2 = ixD;
		int angA = cbAng1.getSelectedIndex();		// direction
		int ang2 = cbAng2.getSelectedIndex();		// elevation angle
		labRange.setText("");
		labRange.setToolTipText("");
		ixPD = -1;

		if(pane == 1) {
			pC1m.remove(tf);
			pC1m.remove(sPane);
			pane = 0;
		}


		// The minimum starts far above and the maximum at 0, which works because every plotted
		// value is non-negative.
		vmin2 = 1e10;
		vmin = 1e10;
		vmax2 = 0;
		vmax = 0;
		// Display 0 only plots the points and shows the point count; it neither loops over the
		// files nor reloads the point.
		if(ixD == 0) {
			labRange.setText("1 ～ " + k47n[k47]);
			return;
		}
		for(int i=0; i<NP; i++) {
			int ix = irecNo[i];
			readData2(ix,angA,ang2);
			if(k47==1 && ken[ix]==0) continue;
			calcKWH(0,aa,dd,rr,tt);
			if(ixD == 1) {
				Val[ix] = aa[13] * ufac;
			}
			if(ixD == 2) {
				Val[ix] = dd[12];
			}
			if(ixD == 3) {
				Val[ix] = rr[13] * ufac;
			}
			if(ixD == 4) {
				Val[ix] = tt[12];
			}
			if(ixD == 5) {
				Val[ix] = aa[13] * ufac;
			}
			if(ixD == 6) {	// 最適発電 - 指定発電
				Val[ix] = dd[12];
			}
			if(ixD == 7) {
				Val[ix] = aa[13] * ufac;
			}
			if(ixD == 8) {	// 最適発電 - 最適日射
				Val[ix] = rr[13] * ufac;
			}
			if(ixD == 9) {	// 最適発電 - 指定日射
				Val[ix] = aa[13] * ufac;
			}
			if(Val[ix] < vmin) {
				vmin = Val[ix];
				vi0 = ix;
			}
			if(Val[ix] > vmax) {
				vmax = Val[ix];
				vx0 = ix;
			}
		// scatter
			if(ixD >= 5) {
				if(ixD == 5) {
					Val2[ix] = rr[13] * ufac;
				}
				if(ixD == 6) {	// 最適発電 - 指定発電
					Val2[ix] = tt[12];
				}
				if(ixD == 7) {
					Val2[ix] = dd[12];
				}
				if(ixD == 8) {
					Val2[ix] = tt[12];
				}
				if(ixD == 9) {	// 最適発電 - 指定日射
					Val2[ix] = tt[12];
				}
				if(Val2[ix] < vmin2) {
					vmin2 = Val2[ix];
					vi2 = ix;
				}
				if(Val2[ix] > vmax2) {
					vmax2 = Val2[ix];
					vx2 = ix;
				}
			}
		}
		// Odd indices are irradiation, shown with two decimals, and even ones are kWh, shown as
		// whole numbers; the tooltip names the points holding the minimum and the maximum.
		if(ixD < 5) {
			if(ixD%2 == 1) {
				labRange.setText(df1.format(vmin) + " ～ " + df1.format(vmax));
			} else {
				labRange.setText((int)vmin + " ～ " + (int)vmax);
			}
			labRange.setToolTipText("地点：" + cbPos.getItemAt(vi0) + " ～ 地点：" + cbPos.getItemAt(vx0));
		} else {
			// Regression always uses the regional groups, even when the plot shows one colour, so
			// k3n[0] is set to its regional value for the loop and then put back.
			int k3nx = k3n[0];
			k3n[0] = k3n0;
			for(int i2=0; i2<5; i2++) {
				calcCor(NP, Val, Val2, i2, corn,corr,cora,corb);
			}
			k3n[0] = k3nx;
		}
		disp(0);
	}

	/**
	 * The line is placed in screen space: dd is its slope in pixels, and ddy its offset, taken
	 * from the data x value at screen x 0.
	 */
	public void drawCor(Graphics g, Color col, int k2, int nn, double rr, double aa, double bb) {
	//***** drawCor
		int xr, yb;
		double ddy, dd;
		double x1,x2,y1,y2;

		if(nn <= 1) return;
		xr = w1 - dx;		// right edge of the plot area
		yb = h1 - dy;		// bottom edge of the plot area
	// ddy: offset, dd: slope of the regression line in screen coordinates
		ddy = -yb + (aa * (xmin - (double)(xmax - xmin) * dx / (xr - dx)) + bb - ymin) * (yb - dy) / (ymax - ymin);
		dd = aa * (xmax - xmin) / (ymax - ymin) * (yb - dy) / (xr - dx);
		x1=dx;	y1=-(dd*x1 + ddy);
		x2=xr;	y2=-(dd*x2 + ddy);

		// Endpoints beyond the top or bottom of the plot slide along the line to that edge, on the
		// side that depends on the sign of the slope.
		if(dd > 0) {
			if(y1 > yb) {
				y1 = yb;
				x1 = (-y1 - ddy) / dd;
			}
			if(y2 < dy) {
				y2 = dy;
				x2 = (-y2 - ddy) / dd;
			}
		} else {
			if(y1 < dy) {
				y1 = dy;
				x1 = (-y1 - ddy) / dd;
			}
			if(y2 > yb) {
				y2 = yb;
				x2 = (-y2 - ddy) / dd;
			}
		}

		g.setColor(col);
		g.drawLine((int)x1,(int)y1,(int)x2,(int)y2);

		DecimalFormat df0 = new DecimalFormat("0.000");
		String s1 = "r = "+ df0.format(rr);
		if(bb > 0) {
			s1 += "　：y = "+ df0.format(aa) + " x + " + df0.format(bb);
		} else {
			s1 += "　：y = "+ df0.format(aa) + " x - " + df0.format(-bb);
		}
		g.drawString(s1, dx+10, k2);
	}

	/**
	 * With flag 1 the segment is cut into 7 equal pieces and only the odd ones are drawn, giving 4
	 * dashes; paintC2sub uses this for the base-point series.
	 */
	public void drawLineD(Graphics g, int flag, int x1, int y1, int x2, int y2) {
		int j,nd=7;
		int x3,x4,y3,y4;
		if(flag == 0) {
			g.drawLine(x1, y1, x2, y2);
		} else {
			x3 = x1;
			y3 = y1;
			for(j=1; j<=nd; j++) {
				x4 = x1 + (x2 - x1) * j / nd;
				y4 = y1 + (y2 - y1) * j / nd;
				if(j%2==1) g.drawLine(x3, y3, x4, y4);
				x3 = x4;
				y3 = y4;
			}
		}
	}

	/**
	 * Draws the small toggle boxes that mouseP hit-tests: "A" at the top-left and "C" at the
	 * top-right, in application mode only.
	 */
	public void drawOptRect(Graphics g, int x0, String cho) {
		if(appletMode == 1) return;
		g.setColor(Color.GREEN);
		g.drawRect(x0, 1, dx/2, dy/3);
		g.drawString(cho, x0+dx/6, dy/3);
	}

	public void paintC1(Graphics g) {
	//***** paintC1
		int i;
		int ix,iy;

		w = w1;
		h = h1;
		// The map image must load before any coordinate conversion, and the first pass of dispM
		// needs it too.
		if(startFlag == 0) {		// initialize at first execution of paintC1
			setInit();
			if(ixD < 10) {
				dispM();
			}
		}
		if(ixD >= 10) return;
		if(ixD > 4) {
		// create graph
			paintC1G(g);
			return;
		}
		if(img != null) {
			g.drawImage(img,0,0,w,h,this);		//Center
			g.setColor(Color.ORANGE);
			g.drawRect(0,0,w-1,h-1);
		// optrect
			if(ixD == 0) {
				// The inset clears the top-left area and draws the whole map again at one third of
				// its size; paintC1_Oki maps points into it with the same factor.
				if(optF==1) {
					g.clearRect(2,2,okiW,okiH);	
					g.drawImage(img,w/6,0,w/3,h/3,this);		// optF: オキ
					g.drawLine(okiW,0,okiW,okiH);
					g.drawLine(0,okiH,okiW,okiH);
				}
				drawOptRect(g,1,"A");
			}
		}

		// Click markers are drawn only within the map bounds plus ddeg, e.g. 125° to 150°
		// longitude.
		double tx0 = (lon1-ddeg) * Math.PI / 180d;
		double tx1 = (lon2+ddeg) * Math.PI / 180d;
		double ty0 = (lat1-ddeg) * Math.PI / 180d;
		double ty1 = (lat2+ddeg) * Math.PI / 180d;
		int pw = dy/2;
		int[] kh = new int[2];
		int[] fx = {-1,-1};
		int[] fy = {-1,-1};
	// legend
		if(ixD > 0) {
			for(i=-1; i<5; i++ ) {
				int w1 = dx*3/2;
				int h1 = dy*2/3;
				if(i >= 0) {
					g.setColor(ccD[i]);
					g.fillRect(w1,h1+pw*i,dx,pw);
				}
				g.setColor(Color.GRAY);
				String s=df1.format(vmax-(vmax-vmin)*(i+1)/5d);
				if(ixD%2 == 0) s = ""+(int)(vmax-(vmax-vmin)*(i+1)/5d);
				g.drawString(s,w1+dx+2,h1+pw*(i+1)+4);
			}
		}

		for(i=0; i<NP; i++) {
			double cx = Lon[i] * Math.PI / 180d;
			double cy = Lat[i] * Math.PI / 180d;
			kh = convAtoS1(cx,cy);
			ix = kh[0];
			iy = kh[1];
			// The selected and base-point markers are drawn before the 47-point filter, so they
			// show even for rows that aren't listed.
			if(i == ixP) {
				g.setColor(Color.RED);
				g.fillRect(ix-1,iy-1,2,2);
				g.drawOval(ix-5,iy-5,10,10);
				if(ixD == 0) {
					paintC1_Oki(g,0,ix,iy);
				}
			}
			if(i == bpNo) {
				g.setColor(Color.BLACK);
				g.drawLine(ix-5,iy,ix+5,iy);
				g.drawLine(ix,iy-5,ix,iy+5);
				if(ixD == 0) {
					paintC1_Oki(g,1,ix,iy);
				}
			}
			if(k47==1 && ken[i]==0) continue;
			if(ixD == 0) {
				g.setColor(Color.BLUE);
				g.fillRect(ix-1,iy-1,2,2);
			} else {
				// Bin = floor(5 * fraction of range), capped at 4 so the maximum stays in range;
				// e.g. 1450 in 1000 to 1500 gives 4, drawn red as ccD[0].
				int ic = (int)((Val[i]-vmin)/(vmax-vmin)*5);
				if(ic > 4) ic = 4;
				g.setColor(ccD[4-ic]);
				g.fillOval(ix-2,iy-2,5,5);
			}
		}
		if(sc[0] > 0) {
			if(tc>tx0 && tc<tx1) {
				kh = convAtoS1(tc,fc);
				g.setColor(Color.GRAY);
				g.drawLine(kh[0]-3,kh[1],kh[0]+3,kh[1]);
				g.drawLine(kh[0],kh[1]-3,kh[0],kh[1]+3);
				drawCLL(g,new double[] {tc, fc});
			}			
		}
	}

	public void paintC1_Oki(Graphics g, int icl, int ix, int iy) {
		if(optF==0) return;
		int ixo,iyo;
		ixo = w/6+ix/3;
		iyo = iy/3;
		if(icl==0) {
			g.drawOval(ixo-2,iyo-2,4,4);
		}else{
			g.drawLine(ixo-2,iyo,ixo+2,iyo);
			g.drawLine(ixo,iyo-2,ixo,iyo+2);
		}
	}

	/**
	 * Axis limits come from the value ranges: irradiation axes use whole-unit steps, and kWh axes
	 * are widened to multiples of 500, e.g. 812 to 1234 becomes 500 to 1500.
	 */
	public void paintC1G(Graphics g) {
	//***** paintC1G: scatter plot
	int i,j,ix,iy;
	int bsx = 1;
	int bsy = 1;
	int g0iz = 0;
	xmin = (int)vmin;
	xmax = (int)vmax + 1;
	ymin = (int)vmin2;
	ymax = (int)vmax2 + 1;
	if(ixD == 6) {
		bsx = 500;
		xmin = xmin / bsx * bsx;
		xmax = xmax / bsx * bsx + bsx;
	}
	if(ixD >= 6) {
		bsy = 500;
		ymin = ymin / bsy * bsy;
		ymax = ymax / bsy * bsy + bsy;
	}
	int xds,xdx;
	// Replaces the point mouseP picked by map distance with the plotted point nearest the click in
	// pixels; the starting distance is the squared panel diagonal.
	if(ixPD >= 0) {
		xds = w1*w1+h1*h1;
		for(i=0; i<NP; i++) {
			if(k47==1 && ken[i]==0) continue;
			ix = dx + (int)((w1-2*dx) * (Val[i]-xmin) / (xmax-xmin) + 0.5);
			iy = y0 - (int)((h1-2*dy) * (Val2[i]-ymin) / (ymax-ymin) + 0.5);
			xdx = (ix-sc[0])*(ix-sc[0])+(iy-sc[1])*(iy-sc[1]);
			if(xdx < xds) {
				xds = xdx;
				ixPD = i;
			}
		}
	}

	// regression lines
	if(optF==1) {
		drawCor(g,Color.BLACK,dy+12,corn[0],corr[0],cora[0],corb[0]);
		if(k3n[0] != NP) {
			for(i=1; i<5; i++) {
				// For groups 1 to 4 the colour index works out to 2, 1, 0, 3, matching the point
				// colours drawn below.
				drawCor(g,cc[7-i-4*(7-i>3?1:0)],dy+12+12*i,corn[i],corr[i],cora[i],corb[i]);
			}
		}
	}
	for(i=xmin; i<=xmax; i += bsx) {
		ix = dx + (w1-2*dx) * (i-xmin) / (xmax-xmin);
		g.setColor(new Color(0xcccccc));
		g.drawLine(ix,y0,ix,dy);
		g.setColor(Color.BLACK);
		g.drawString(""+i,ix-5,h1-dy/2);
	}
	for(i=ymin; i<=ymax; i += bsy) {
		iy = y0 - (h1-2*dy) * (i-ymin) / (ymax-ymin);
		g.setColor(new Color(0xcccccc));
		g.drawLine(x0,iy,w1-dx,iy);
		g.setColor(Color.BLACK);
		g.drawString(""+i,dx/2,iy+5);
	}
	for(i=0; i<NP; i++) {
		// g0iz moves to the next group when the row reaches its boundary; with k3n[0] = NP it
		// never moves, so every point uses cc[2].
		if(i==k3n[g0iz]) {
			g0iz++;
		}
		ix = dx + (int)((w1-2*dx) * (Val[i]-xmin) / (xmax-xmin) + 0.5);
		iy = y0 - (int)((h1-2*dy) * (Val2[i]-ymin) / (ymax-ymin) + 0.5);
		if(k47==0 || ken[i]==1) {
			j = 6-g0iz;
			g.setColor(cc[j-4*(j>3?1:0)]);
			g.fillRect(ix-1,iy-1,2,2);
		}
		if(i==ixP) {
			g.setColor(Color.RED);
			g.fillRect(ix-1,iy-1,2,2);
			g.drawOval(ix-5,iy-5,10,10);
			g.drawString((String)cbPos.getItemAt(ixP),w1*2/3,dy*2/3-3);
		}
		if(i==ixPD) {
			g.setColor(Color.BLACK);
			g.fillRect(ix-1,iy-1,2,2);
			g.drawOval(ix-5,iy-5,10,10);
			g.drawString((String)cbPos.getItemAt(ixPD),w1*2/3,dy-3);
		}
			if(i==bpNo) {
				g.setColor(Color.BLACK);
				g.drawLine(ix-5,iy,ix+5,iy);
				g.drawLine(ix,iy-5,ix,iy+5);
			}
	}
	g.setColor(Color.BLACK);
	g.drawRect(dx,dy,w1-2*dx,h1-2*dy);
	String ss1 = "";	int j1=0;
	String ss2 = "";	int j2=0;
	if(ixD == 5) {
		ss1 = "指定面日射量 " + unitS[unit];
		ss2 = "最適面日射量 " + unitS[unit];
		j1=0; j2=2;
	} else if(ixD == 6) {
		ss1 = "指定面発電量 (kWh/年)";
		ss2 = "最適面発電量 (kWh/年)";
		j1=1; j2=3;
	} else if(ixD == 7) {
		ss1 = "指定面日射量 " + unitS[unit];
		ss2 = "指定面発電量 (kWh/年)";
		j1=0; j2=1;
	} else if(ixD == 8) {
		ss1 = "最適面日射量 " + unitS[unit];
		ss2 = "最適面発電量 (kWh/年)";
		j1=2; j2=3;
	} else if(ixD == 9) {
		ss1 = "指定面日射量 " + unitS[unit];
		ss2 = "最適面発電量 (kWh/年)";
		j1=0; j2=3;
	}
	g.setColor(cc[j1]);
	g.drawString(ss1,w1/2,h1-dy/6);
	g.setColor(cc[j2]);
	g.drawString(ss2,dx/5,dy*2/3);
	drawOptRect(g,1,"A");
	drawOptRect(g,w1-dx/2-1,"C");
	}

public void paintC2(Graphics g) {
//***** paintC2
	int i,ysc0=500;
	int gx,gy;
	// The left axis runs to 500 kWh, or 1000 above 4 kW; the right runs to 10 kWh/m2 a day or 50
	// MJ, in 50 steps labelled every fifth.
	if(kW > 4) ysc0 = 1000;
	int ysc2 = 10;		// [ MJ/m2/d MAX 50 ]
	if(unit == 1) ysc2 = 50;
	int mdz = 50;
	int cc1 = 0xaaaaaa;
	int cc0 = 0xcccccc;
	for(i=0; i<=mdz; i++) {
		gy = y0 - (h2 - 2*dy) * i / mdz;
		g.setColor(new Color(cc0));
		g.drawLine(x0,gy,w2-dx,gy);
		if(i%5 == 0) {
			g.setColor(new Color(cc1));
			if(i%10 == 0) g.setColor(Color.GRAY);
			g.drawLine(x0,gy,w2-dx,gy);
			g.setColor(Color.BLACK);
			g.drawString("" + (ysc0*i/mdz),dx/3,gy+5);
			g.drawString("" + (ysc2*i/mdz),w2-dx+5,gy+5);
		}
	}
	for(i=0; i<12+1; i++) {
		// Month i sits at (i+1)/13 of the width, which leaves a margin column before the right
		// axis.
		gx = dx + (w2 - 2*dx) * (i+1) / 13;
		g.setColor(new Color(cc0));
		g.drawLine(gx,y0,gx,dy);
		g.setColor(Color.BLACK);
		if(i<12) g.drawString("" + (i+1),gx-5,h2-dy/2);
	}
	g.setColor(Color.BLACK);
	g.drawLine(dx,y0,dx+(w2-2*dx),y0);
	g.drawLine(dx,dy,dx,dy+(h2-2*dy));
	g.drawString("月",w2/2,h2-3);
	g.drawLine(dx+(w2-2*dx),dy,dx+(w2-2*dx),dy+(h2-2*dy));	// right
	//
	// base value
	if(bpNo>=0) {
		drawLineD(g,1,w2*7/10,dy/6,w2*8/10,dy/6);
		g.drawString("基準地点",w2*8/10+5,dy/3);
	}
	//
	g.setColor(cc[3]);
	g.drawString("発電量 (kWh/月)",dx/5,dy-8);
	g.setColor(cc[2]);
	g.drawString("日射量 "+unitS[unit],w2-2*dx-dx,dy-8);
	g.setColor(Color.BLACK);
	String sx = (String)cbPos.getSelectedItem();
	int ix = sx.indexOf(" ");
	g.drawString(sx.substring(ix+1),dx/3,dy/3);

	// Fractional degrees become minutes, e.g. 35.6833 becomes 35° 41.0′.
	g.drawString("緯度： "+(int)lat+"°"+toStr(df0.format((lat-(int)lat)*60d),4)+"′N" ,w2/3  ,dy/3);
	g.drawString("経度："+(int)lon+"°"+toStr(df0.format((lon-(int)lon)*60d),4)+"′E",w2/3  ,dy*2/3);
	g.drawString("標高："+df0.format(hei)+" m",w2/3  ,dy);
	// The base point is drawn first with dashed lines, so the current point's series lie on top.
	if(bpNo>=0) {
		paintC2sub(g,1,aa0,dd0,rr0,tt0);
	}
	paintC2sub(g,0,aa,dd,rr,tt);
	}

	public void paintC2sub(Graphics g,int g1,double[] kj,double[] hd,double[] kak,double[] hta) {
	//***** paintC2sub
	int gx,gy,kx=0,ky=0;
	int ysc0=500;
	if(kW > 4) ysc0 = 1000;
	int ysc2 = 10;
	if(unit == 1) ysc2 = 50;
		if(chkA.isSelected()) {
			g.setColor(cc[0]);
			for(int i=0; i<12; i++) {
				gx = x0 + (w2-2*dx) * (i+1) / 13;
				// Irradiation is scaled to the right-hand axis after conversion to the display
				// unit; kWh uses the left-hand scale ysc0.
				gy = y0 - (int)Math.round((h2-2*dy) * (kj[i]*uf[unit]) / ysc2);
				g.drawOval(gx-2,gy-2,4,4);
				if(i>0) drawLineD(g,g1,kx,ky,gx,gy);
				kx=gx;
				ky=gy;
			}
		}
		if(chkD.isSelected()) {
			g.setColor(cc[1]);
			for(int i=0; i<12; i++) {
				gx = x0 + (w2-2*dx) * (i+1) / 13;
				gy = y0 - (int)Math.round((h2-2*dy) * (hd[i]) / ysc0);
				g.drawOval(gx-2,gy-2,4,4);
				if(i>0) drawLineD(g,g1,kx,ky,gx,gy);
				kx=gx;
				ky=gy;
			}
		}
		if(chkR.isSelected()) {
			g.setColor(cc[2]);
			for(int i=0; i<12; i++) {
				gx = x0 + (w2-2*dx) * (i+1) / 13;
				gy = y0 - (int)Math.round((h2-2*dy) * (kak[i]*uf[unit]) / ysc2);
				g.drawOval(gx-2,gy-2,4,4);
				if(i>0) drawLineD(g,g1,kx,ky,gx,gy);
				kx=gx;
				ky=gy;
			}
		}
		if(chkT.isSelected()) {
			g.setColor(cc[3]);
			for(int i=0; i<12; i++) {
				gx = x0 + (w2-2*dx) * (i+1) / 13;
				gy = y0 - (int)Math.round((h2-2*dy) * (hta[i]) / ysc0);
				g.drawOval(gx-2,gy-2,4,4);
				if(i>0) drawLineD(g,g1,kx,ky,gx,gy);
				kx=gx;
				ky=gy;
			}
		}
	}
	
	/**
	 * Also sets lat, lon and hei, which paintC2 prints for the point last read.
	 */
	public void readData2(int ix,int angA,int ang2) {
	//***** readData2
		readDataOpen2(posNo[ix]);
		readDataRead2(angA,ang2);
		readDataClose2();
		lat = Lat[ix];
		lon = Lon[ix];
		hei = Hei[ix];
	}

	/**
	 * Each point has its own file, opened and closed on every readData2 call. In application mode
	 * it sits under a subfolder named by the first two digits of posNo; in applet mode it is
	 * data/<posNo>.dat relative to the code base. An open failure leaves br as it was and zeroes
	 * the values read, so no other point's values stand for this one.
	 */
	public void readDataOpen2(int jx) {
		String s0;
		String ss;
		String s1 = ""+jx;
		ss = "D:/標準気象ﾃﾞｰﾀ_日本気象協会/MONSOLA05/MONSOLA05(801)_v1.2/monsola05(801)/801NORTH/";
		try {
			if (appletMode==0) {
				s0 = ss+s1.substring(0,2)+"/"+s1;
				File fl = new File(s0);
				FileReader fr = new FileReader(fl);
				br = new BufferedReader(fr);
			} else {
				URL url = new URL(getCodeBase(),"data/"+jx+".dat");
				InputStreamReader is = new InputStreamReader(url.openStream());
				br = new BufferedReader(is);
			}
		} catch(Exception e) {
			e.printStackTrace();
			for(int i=0; i<14; i++) aa[i] = rr[i] = 0;
			ang = 0;
		}
	}
	
	public String readDataRead2(int angA,int ang2) {
		String s1 = "";
		int ii;
		try {
			s1 = br.readLine();
			s1 = br.readLine();
			if(ang2 == 0) {
				ii = 0;
			} else {
				ii = angA*9+ang2;
				for(int i=0; i<ii; i++) {
					s1 = br.readLine();
				}
			}
			readDataSet2(s1,aa);
			for(int i=ii; i<117; i++) {		// skip to the optimum angle line
				s1 = br.readLine();
			}
		
			s1 = br.readLine();
			ang = Double.parseDouble(s1.substring(86,92).trim());
			s1 = br.readLine();
			s1 = br.readLine();
			readDataSet2(s1,rr);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return s1;
	}

	public void readDataClose2() {
		try {
			br.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Month i is read from characters 11+6i to 16+6i, e.g. January from 11 to 16; entry 13 is the
	 * mean weighted by MD.
	 */
	public void readDataSet2(String s, double[] reg) {
		for(int i=0; i<12; i++) {
			reg[i] = Double.parseDouble(s.substring(11+6*i,17+6*i).trim());
		}
		reg[12] = 0;
		reg[13] = 0;
		for(int i=0; i<12; i++) {
			reg[13] += reg[i] * MD[i] / 365;
		}
	}
	
	public void setBF1(JLabel ll, Color col) {
	//***** setBF1/2/3
		ll.setBorder(BorderFactory.createLineBorder(Color.GRAY,1));
		ll.setForeground(col);
	}

	public void setBF2(JLabel ll) {
		ll.setBorder(BorderFactory.createLineBorder(Color.RED,2));
	}

	public void setBF3(JLabel ll) {
		ll.setBorder(BorderFactory.createLineBorder(Color.BLUE,2));
	}
	
	public void setPos() {
	//***** setPos
		String aa="";
		try {
			BufferedReader br;
			if (appletMode==0) {
				File fl = new File("../sunShine2/data/kishouP2.dat");
				FileReader fr = new FileReader(fl);
				br = new BufferedReader(fr);
			} else {
				URL url = new URL(getCodeBase(),"../sunShine2/data/kishouP2.dat");
				InputStreamReader is = new InputStreamReader(url.openStream());
				br = new BufferedReader(is);
			}
			// Each line holds recNo, posNo, name, latitude degrees and tenths of minutes,
			// longitude the same way, and height in tenths of metres.
			for (int i1=0; i1<NP; i1++) {
				String s1 = br.readLine();
				int i2 = s1.indexOf(",");
				int i3 = s1.indexOf(",",i2+1);
				int i4 = s1.indexOf(",",i3+1);
				int i5 = Integer.parseInt(s1.substring(0,i2).trim());
				recNo[i1] = i5;		// 1,...,801
				irecNo[i5-1] = i1;	// 0,...,800
				posNo[i1] = Integer.parseInt(s1.substring(i2+1,i3).trim());
				String s = s1.substring(i3+1,i4).trim();
				nam[i1] = s;
				cbPos.addItem((i1+1)+":  "+s);
				s = s.substring(0,3);
				// In application mode a row is flagged when the first three characters of its name
				// differ from the previous row's, so the first row of each run is kept; the applet
				// uses the appPos list.
				if (appletMode==0) {
					if(!s.equals(aa)) {
						ken[i1] = 1;
						aa = s;
					}
				} else {
					for (int i=0; i<appPos.length; i++) {
						if (i1==appPos[i]) ken[i1]=1;
					}
				}
				i2 = i4;
				i3 = s1.indexOf(",",i2+1);
				i4 = s1.indexOf(",",i3+1);
				// The minutes field is divided by 600, so 35 and 412 give 35.6867°.
				lat = Integer.parseInt(s1.substring(i2+1,i3).trim()) + 
					  Integer.parseInt(s1.substring(i3+1,i4).trim()) / 600d;
				Lat[i1] = lat;
				i2 = i4;
				i3 = s1.indexOf(",",i2+1);
				i4 = s1.indexOf(",",i3+1);
				lon = Integer.parseInt(s1.substring(i2+1,i3).trim()) + 
					  Integer.parseInt(s1.substring(i3+1,i4).trim()) / 600d;
				Lon[i1] = lon;
				i2 = i4;
				hei = Integer.parseInt(s1.substring(i2+1).trim()) / 10d;
				Hei[i1] = hei;
			}
			br.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setToolTipText() {
	//***** setToolTipText
		labC[1].setToolTipText("素子の温度上昇による損失");
		labA[2].setToolTipText("kWh/m2/日 <--> MJ/m2/日：　ｸﾘｯｸで切替");
		labR[2].setToolTipText("kWh/m2/日 <--> MJ/m2/日：　ｸﾘｯｸで切替");
		labT[0].setToolTipText("年間最適傾斜角");
		labDir.setToolTipText("ﾓｼﾞｭｰﾙ表面の汚れ、配線ﾛｽ 等");
		labDisp.setToolTipText("801地点（全地点） <--> 47地点（都道府県庁所在地）：　ｸﾘｯｸで切替");
		tf.setToolTipText("各項目ｸﾘｯｸで降順/昇順に並べ替え");
		btnAA.setToolTipText("傾斜角と方位角による年間発電量を表示");
	}

	public void sortData(int xx) {
	//***** sortData
		String[] s1 = {"都道府県別","recNo 順","水平日射量 順","水平発電量 順","斜面日射量 順","斜面発電量 順","年間最適傾斜角 順"};
		int[] jk = new int[NP];
		int[] xxx = {10,23,31,36,46,51,56};
		int xdd = 0;
		int ksor0 = ksort;
		FontMetrics fm = tf.getFontMetrics(font);
		int xfm = fm.stringWidth(tf.getText());
		// Column boundaries are character positions in the header, scaled to its pixel width; a
		// click beyond the last boundary leaves xdd at 7 and nothing changes.
		for(xdd = 0; xdd<7; xdd++) {
			if(xx < xfm*xxx[xdd]/xxx[6]) break;
		}
		if(xdd > 6) return;
		if(xdd == 0) ksort = 1;
		if(xdd == 1) ksort = 0;
		if(xdd > 1) ksort = xdd;
		labRange.setText(s1[ksort]);
		// Clicking the same column again reverses the order; a first click on the number column
		// gives ascending values, and any other column starts at the largest.
		if(ksort==ksor0) ksortup = -ksortup;
	// recNo order
		else if(ksort==1) ksortup = -1;
		else ksortup = 1;
		if(ksort == 0) {
			for(int i=0; i<NP; i++) kidx[i]=i;
		} else {
			// The selection pass takes the largest remaining value each time, so kidx ends in
			// descending order and ksortup -1 reads it backwards.
			for(int i=0; i<NP; i++) jk[i]=0;		// 降順
			int ix;
			for(int i=0; i<NP; i++) {
				ix=0; double xt=-1;		// below every value, so each pass takes a point not yet taken
				for(int j=0; j<NP; j++) {
					if(jk[j]==1) continue;
					if(dat[j][ksort-1] > xt) {
						xt = dat[j][ksort-1];
						ix = j;
					}
				}
				jk[ix] = 1;
				kidx[i] = ix;
			}
		}
	}
	
	/**
	 * Pads on the left and keeps the last ii characters, e.g. toStr("12",3) gives " 12".
	 */
	String toStr(String ss,int ii) {
		String s1 = "        "+ss;
		ii = s1.length()-ii;
		s1 = s1.substring(ii);
		return s1;
	}
	
	/**
	 * Returns ii - oo + 1 characters, which fills ii+1 columns when every name character is double
	 * width; e.g. 4 characters with ii 16 keep the name plus 9 spaces.
	 */
	String toStrT(String ss,int ii) {
		int oo = ss.length();
		int ww = 2*oo-1;
		ss = ss + "              ";
		return ss.substring(0,oo+ii-ww);
	}

	public void writeData() {
	//* output
			if (JOptionPane.showConfirmDialog(jfr,"output kishouD2A.dat?","確認",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE) != 0)
			return;

		try {
			File file = new File("data/kishouD2A.dat");
			FileWriter fw = new FileWriter(file);
			PrintWriter output = new PrintWriter(fw);

			double dd;
			// For each point it writes one line with the horizontal annual total, then 7 lines for
			// azimuths 0° to 90°, each listing tilts 10° to 90°.
			for(int ii=0; ii<NP; ii++) {
				System.out.println("ii = "+ii+" /"+NP);
				readData2(ii,0,0);
				dd = 0;
				for(int jj=0; jj<12; jj++) {
					// Annual kWh at a fixed 3 kW with only the temperature loss; the converter and
					// other losses are not applied here.
					dd += aa[jj] * MD[jj] * 3 * (1 - te[jj] / 100d);
				}
				String s1 = ""+(ii+1)+","+posNo[ii];
				output.println(s1+","+(int)(dd+0.5));
				for(int angA=0; angA<7; angA++) {		// ang1
					s1 = ""+angA*15;
					for(int ang2=1; ang2<=9; ang2++) {		// ang2
						readData2(ii,angA,ang2);
						dd = 0;
						for(int jj=0; jj<12; jj++) {			// month 1,...,12
							dd += aa[jj] * MD[jj] * 3 * (1 - te[jj] / 100d);
						}
						s1 = s1+","+(int)(dd+0.5);
					}
					output.println(s1);
				}
			}
			output.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// The export loop overwrote the shared arrays, so the selected point is loaded again.
		disp(0);
	}
	

	/**
	 * Splits radians into absolute degrees, minutes and seconds, carrying rounding upwards, e.g.
	 * 35.99999° becomes 36, 0, 0; a minus sign is added only to a nonzero negative angle.
	 */
	public String[] convAng(double a0) {
	//***** convAng
	int a1a[] = new int[3];
	String a1b[] = new String[3];
	double f0;
	f0 = Math.abs(a0) * 180 / Math.PI;
	a1a[0] = (int)f0;
	a1a[1] = (int)((f0- a1a[0])*60);
	a1a[2] = (int)Math.round(((f0-a1a[0])*60-a1a[1])*60);
	if(a1a[2] == 60) {
		a1a[1]=a1a[1]+1;
		a1a[2] = 0;
	}
	if(a1a[1] == 60) {
		a1a[0]=a1a[0]+1;
		a1a[1] = 0;
	}
	for(int i2=0; i2<3; i2++) {
		a1b[i2]=""+a1a[i2];
	}
	if(a1a[0]+a1a[1]+a1a[2] > 0 && a0 < 0) a1b[0] = "-"+a1b[0];
	return a1b;
	}
	
	/**
	 * The latitude fraction places y between the bottom and top reference rows and also gives both
	 * row edges; the longitude fraction then places x between those edges.
	 */
	public int[] convAtoS1(double a0, double a1) {
	//***** convAtoS1
		int[] aa = new int[2];
		int xi = m1x * w / pgw;
		int yi = m1y * h / pgh;
		int xf = m2x * w / pgw;
		int x3 = m3x * w / pgw;
		int y3 = m3y * h / pgh;
		int x4 = m4x * w / pgw;
		double f1, f2;
		// When mapN is 1 the result stays {0, 0}.
		if(mapN != 1) {
			f1 = (a1*180/Math.PI - lat1) / (lat2 - lat1);
			aa[1] = (int)(yi - (yi-y3)*f1);
			double xb = xi + (x4 - xi)*f1;
			f2 = (a0*180/Math.PI - lon1) / (lon2 - lon1);
			double xc = xb + (xf + (x3 - xf)*f1 - xb)*f2;
			aa[0] = (int)xc;
		}
		return aa;
	}

	public double[] convS1toA(int[] aa) {
	//***** convS1toA
		double[] vv = new double[2];
		if(pgw*pgh == 0) return vv;
		int xi = m1x * w / pgw;
		int yi = m1y * h / pgh;
		int xf = m2x * w / pgw;
		int x3 = m3x * w / pgw;
		int y3 = m3y * h / pgh;
		int x4 = m4x * w / pgw;
		double f1;
		if(mapN != 1) {
			// This inverts convAtoS1: latitude follows y linearly, and longitude is the click's
			// fraction of the way across the edges at that height.
			double xa = lat1 + (lat2 - lat1) * (aa[1] - yi) * 1.0 / (y3 - yi);
			vv[1] = xa * Math.PI / 180;
			f1 = (aa[1] - yi) * 1.0 / (y3 - yi);
			double xb = xi + (x4 - xi) * f1;
			double xc = (aa[0] - xb) / (xf + (x3 - xf) * f1 - xb);
			xa = lon1 + (lon2 - lon1) * xc;
			vv[0] = xa * Math.PI / 180;
		}
		return vv;
	}


	public void drawCLL(Graphics g, double[] nn) {
	//***** drawCLL
	String[] ss = new String[3];
		// The bottom-right strip is cleared first, so a null argument just erases the readout.
		g.setColor(pC1m.getBackground());
		g.fillRect(w/2,h-15,w/2-2,13);
		if(nn == null) return;
		g.setColor(Color.BLUE);
		ss = convAng(nn[0]);
		g.drawString("θ="+ss[0]+"°"+ss[1]+"'"+ss[2]+"\"",w/2  ,h-3);
		ss = convAng(nn[1]);
		g.drawString("φ="+ss[0]+"°"+ss[1]+"'"+ss[2]+"\"",w*3/4,h-3);
	}

	public void mouseP(MouseEvent e, int flag) {
	//***** mouseP
		if(ixD >= 10) return;
		int[] kh = new int[2];
		kh[0] = e.getX();
		kh[1] = e.getY();
		double[] mn = convS1toA(kh);
		pC1m.setToolTipText(null);
		if(ixD > 4 && ixD < 10 && kh[0] > w1-dx/2 && kh[1] < dy/3) {
			pC1m.setToolTipText("北海道(青)、本州(緑)、九州・四国(橙)、沖縄(赤)で色分け");
		}
		if(kh[0] < dx/2 && kh[1] < dy/3) {
			if(ixD == 0) {
				pC1m.setToolTipText("広範囲地図付加（沖縄対応）");
			} else if(ixD > 4 && ixD < 10) {
				pC1m.setToolTipText("相関係数(r)、回帰直線の算出・表示");
			}
		}
		// Moving the mouse over a map display prints the longitude and latitude under the cursor,
		// except over the open inset.
		if(flag == 0) {						// motion MOUSE
		// menu panel / optrect
			if(ixD > 4) return;
			if(ixD == 0 && optF==1 && kh[0] < okiW && kh[1] < okiH) return;
			Graphics g = pC1m.getGraphics();
			if(kh[0] > 1 && kh[0] < w-2 && kh[1] > 1 && kh[1] < h-2) {
				drawCLL(g,mn);
			} else
				drawCLL(g,null);
			g.dispose();
		} else {							// click MOUSE
		// menu panel / optrect
			if((ixD == 0 || (ixD>4 && ixD<10)) && kh[0] < dx/2 && kh[1] < dy/3) {
				okiW = w/2;
				okiH = h*42/100;
				optF = 1-optF;
				repaint();
				return;
			}
			if(ixD == 0 && optF==1 && kh[0] < okiW && kh[1] < okiH) return;
			if(ixD > 4 && ixD < 10 && kh[0] > w1-dx/2 && kh[1] < dy/3) {
				k3n[0] = NP + k3n0 - k3n[0];
				repaint();
				return;
			}
		// lat-lon click point
			tc = mn[0];
			fc = mn[1];
		// nearest point
			double mlon = tc*180/Math.PI;
			double mlat = fc*180/Math.PI;
			double dd = 10000d;
			int id = 0;
			double xx = 0;
			for(int i=0; i<NP; i++) {
				if(k47==1 && ken[i]==0) continue;
				// Nearest point by the plain squared difference in degrees, among the rows listed
				// in the current mode.
				xx = (Lon[i]-mlon)*(Lon[i]-mlon)+(Lat[i]-mlat)*(Lat[i]-mlat);
				if(xx < dd) {
					dd = xx;
					id = i;
				}
			}
			// Map displays select the point through cbPos, whose listener loads it; scatter
			// displays only store ixPD, which paintC1G then replaces with the nearest plotted
			// point.
			if(ixD <= 4) {
				cbPos.setSelectedIndex(id);
			} else {
				ixPD = id;
			}
			for(int i=0; i<2; i++) {
				sc[i] = kh[i];
			}
			repaint();
		}
	}

	public void setInit() {
	//***** setInit
		startFlag = 1;
	// load images
		try {
			// The applet loads the map relative to the document base, the application relative to
			// the working directory; if loading fails, pgw and pgh stay 0.
			if (appletMode==1) {
				imgJ = ImageIO.read(new URL(getDocumentBase(),"img/map_japan1a.gif"));
			} else {
				imgJ = ImageIO.read(new File("../../img/map_japan1a.gif"));
			}
			
			img = imgJ;
			pgw = img.getWidth(this);
			pgh = img.getHeight(this);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Modal table of annual kWh for tilts 0° to 90° and the optimum tilt (rows) against azimuths
	 * 0° to 90° (columns); clicking the right quarter of the heading switches kWh and percent, and
	 * the left eighth switches to the simple estimate.
	 */
	class MyDialogAA extends JDialog {
	//##### MyDialogAA
		JPanel p1 = new JPanel();
			JLabel lab0 = new JLabel("方位角（真南が０度）　　　　　　  kWh <--> % 切替　",JLabel.RIGHT);
			JLabel[][] lab = new JLabel[12][8];
			JLabel lab1 = new JLabel("",JLabel.LEFT);
		String title = "傾斜角と方位による年間発電量の変化（kWh/年）＜";
		int calcF = 0;
		int flag = 0;
		int[] ia = new int[11];
		double[] angd = new double[11];
		double[][] v = new double[11][7];
		/**
		 * Percent of the 30° south-facing value for each tilt row and azimuth column; setTable1
		 * rescales it for the point.
		 */
		double[][] ratio = new double[][] {		// 傾斜角(行) × 方位角(列) の比率 %
			{89.3, 89.3, 89.3, 89.3, 89.3, 89.3, 89.3},		// 0
			{94.9, 94.7, 94.1, 93.0, 91.7, 90.1, 88.5},		// 10
			{98.4, 98.1, 97.1, 95.2, 92.5, 89.8, 86.6},		// 20
			{100,  99.5, 97.9, 95.2, 92.0, 88.0, 83.7},		// 30
			{99.5, 98.7, 96.8, 93.6, 89.8, 85.0, 79.7},		// 40
			{96.5, 96.0, 93.9, 90.4, 85.8, 80.7, 75.1},		// 50
			{91.7, 91.2, 88.8, 85.3, 81.0, 75.7, 69.8},		// 60
			{85.0, 84.5, 82.4, 79.1, 74.9, 69.8, 63.9},		// 70
			{76.7, 76.2, 74.3, 71.7, 67.9, 63.1, 58.0},		// 80
			{67.1, 66.8, 65.5, 63.4, 60.2, 56.4, 51.6},		// 90
		};
		double a0 = 30;
	
		public MyDialogAA(String hh) {
			super(jfr,"",true);
			title = title + hh + "＞";
			setTitle(title);
			setSize(550,300);
			setLocationRelativeTo(pf);
			setLayout(new BorderLayout());
			add(lab0,BorderLayout.NORTH);
			p1.setLayout(new GridLayout(12,8));
			lab[0][0] = new JLabel("傾斜角",JLabel.CENTER);
				setBF1(lab[0][0],Color.BLACK);
			for(int iw=1; iw<8; iw++) {
				if(iw == 1) {
					lab[0][iw] = new JLabel(15*(iw-1)+"°",JLabel.CENTER);
				} else {
					lab[0][iw] = new JLabel("±"+15*(iw-1)+"°",JLabel.CENTER);
				}
				setBF1(lab[0][iw],Color.BLACK);
			}
			for(int ih=1; ih<11; ih++) {
				lab[ih][0] = new JLabel(10*(ih-1)+"°",JLabel.CENTER);
				setBF1(lab[ih][0],Color.BLACK);
			}
			String ha = df0.format(ang)+"°";
			lab[11][0] = new JLabel(ha,JLabel.CENTER);
			setBF1(lab[11][0],Color.BLACK);
			for(int ih=1; ih<12; ih++) {
				for(int iw=1; iw<8; iw++) {
					lab[ih][iw] = new JLabel("",JLabel.CENTER);
					setBF1(lab[ih][iw],Color.BLUE);
				}
			}
			for(int ih=0; ih<12; ih++) {
				for(int iw=0; iw<8; iw++) {
					p1.add(lab[ih][iw]);
				}
			}
			setTable();
			add(p1);
			lab1.setText("　"+ha+"：年間最適傾斜角（真南でこの傾斜にすると、年間で最大の日射量が得られる）");
			add(lab1,BorderLayout.SOUTH);
			lab0.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					int ix = e.getX();
					if(ix > lab0.getSize().getWidth()*3d/4) {
						flag = 1-flag;
						setTable();
					}
					if(ix < lab0.getSize().getWidth()/8d) {
						calcF = 1-calcF;
						if(calcF==0) {
							setTitle(title);
						} else {
							setTitle(title + ".. 簡易計算 ..");
						}
						setTable();
					}
				}
			});
			setVisible(true);
		}
	
		public void setTable() {
	//***** setTable
			if(calcF==0) {
				setTable0();
			} else {
				setTable1();
			}
			// Both table builders reread the point files, so the selected point is loaded again.
			disp(0);
		}
	
		public void setTable0() {
	//***** setTable0
		double d1 = tt[12];
		int angA = cbAng1.getSelectedIndex();		// direction
		int ang2 = cbAng2.getSelectedIndex();		// elevation angle
		for(int ih=0; ih<10; ih++) {
			angd[ih] = 10*ih;
		}
		angd[10] = ang;
		ia[10] = 10;
		int[] gg = new int[11];
		// Sorts the ten fixed tilts and the optimum tilt into ascending row order; with equal
		// angles the fixed row comes first, e.g. 32.5° is placed between 30° and 40°.
		for(int ih=0; ih<11; ih++) {
			int iz =0;
			double az = 99;
			for(int ih2=0; ih2<11; ih2++) {
				if(gg[ih2] != 0) continue;
				if(angd[ih2] < az) {
					az = angd[ih2];
					iz = ih2;
				}
			}
			ia[ih] = iz;
			gg[iz] = 1;
		}
		// Reads 70 planes from the file: v[tilt][azimuth] gets each annual fixed-plane kWh, and
		// tilt 0 is the horizontal line for every azimuth.
		for(int ih=0; ih<7; ih++) {
			for(int iw=0; iw<10; iw++) {
				readData2(ixP,ih,iw);
				calcKWH(0,aa,dd,rr,tt);
				v[iw][ih] = dd[12];	// 0-9
			}
		}
		v[10][0] = tt[12];
		for(int ih=0; ih<11; ih++) {
			int ii = ia[ih];
			String sangd;
			if(ii < 10) {
				sangd = ""+(int)(angd[ii]+0.5)+"°";
			} else {
				sangd = df0.format(ang)+"°";
			}
			lab[ih+1][0].setText(sangd);
			for(int iw=0; iw<7; iw++) {
				if(flag == 0) {
					lab[ih+1][iw+1].setText("" + (int)(v[ii][iw]+0.5) +" ");
				} else {
					lab[ih+1][iw+1].setText("" + df0.format(v[ii][iw]/d1*100) +" % ");
				}
				Color col = cc[2];
				if(ii < 10) {
					// The cell for the current angles is green, but only for azimuths up to 90°,
					// since the table has 7 columns; the optimum row is red and shows only its
					// first column.
					if(ii==ang2 && iw==angA) {
						col = cc[1];
					}
				} else {
					col = cc[3];
				}
				if(ii == 10 && iw > 0) {
					lab[ih+1][iw+1].setText("");
				}
				lab[ih+1][iw+1].setForeground(col);
			}
		}
		}
	
	public void setTable1() {
	//***** setTable1
		int[] gg = new int[11];
		int angA = cbAng1.getSelectedIndex();		// direction
		int ang2 = cbAng2.getSelectedIndex();		// elevation angle
		readData2(ixP,0,0);
		calcKWH(0,aa,dd,rr,tt);
		for(int ih=0; ih<10; ih++) {
			angd[ih] = 10*ih;
		}
		angd[10] = ang;
		ia[10] = 10;
		for(int ih=0; ih<11; ih++) {
			int iz =0;
			double az = 99;
			for(int ih2=0; ih2<11; ih2++) {
				if(gg[ih2] != 0) continue;
				if(angd[ih2] < az) {
					az = angd[ih2];
					iz = ih2;
				}
			}
			ia[ih] = iz;
			gg[iz] = 1;
		}
		// d1 is the horizontal annual kWh and t1 the optimum-plane one; k00 is the horizontal
		// value as a percent of the optimum.
		double d1 = dd[12];
		double t1 = tt[12];
		v[0][0] = d1;
		v[6][0] = t1;
		double k00 = d1/t1*100d;					// 基準発電
		double[][] dd = new double[10][7];
		for(int ih=0; ih<10; ih++) {
			for(int iw=0; iw<7; iw++) {
				// Rescales the ratio table so 89.3 maps to k00 and 100 stays 100; e.g. with k00
				// 85, 98.4 becomes 100 - 15*1.6/10.7 = 97.8. From here on the local dd array hides
				// the field of that name.
				dd[ih][iw] = 100-(100-k00)*(100-ratio[ih][iw])/(100-ratio[0][0]);
			}
		}
		for(int ih=0; ih<11; ih++) {
			if(ih < 10) {
				// Moves the point's optimum tilt onto the table's 30° row and 90° onto 90°; e.g.
				// with ang 35, 20° maps to 17.1, between rows 10 and 20 at 0.71 of the way.
				double aa = a0*angd[ih]/ang;
				if(angd[ih] >= ang) aa = a0 + (angd[ih]-ang)*60/(90-ang);
				int ii = (int)(aa/10);
				// Capped at 8 so the interpolation can still read row ii+1.
				if(ii>8) ii=8;
				for(int iw=0; iw<7; iw++) {
					double bb = dd[ii][iw] + (dd[ii+1][iw]-dd[ii][iw])*(aa-10*ii)/10;
					v[ih][iw] = t1 * bb / 100;
				}
			} else {
				// The optimum-tilt row uses the rescaled 30° row directly, since the 30° row is
				// where the mapping above places the optimum tilt.
				for(int iw=0; iw<7; iw++) {
					v[ih][iw] = t1 * dd[3][iw] / 100;
				}
			}
		}
		for(int ih=0; ih<11; ih++) {
			int ii = ia[ih];
			String sangd;
			if(ii < 10) {
				sangd = ""+(int)(angd[ii]+0.5)+"°";
			} else {
				sangd = df0.format(ang)+"°";
			}
			lab[ih+1][0].setText(sangd);
			for(int iw=0; iw<7; iw++) {
				if(flag == 0) {
					lab[ih+1][iw+1].setText("" + (int)(v[ii][iw]+0.5) +" ");
				} else {
					lab[ih+1][iw+1].setText("" + df0.format(v[ii][iw]/t1*100) +" % ");
				}
				Color col = cc[2];
				if(ii < 10) {
					if(ii==ang2 && iw==angA) {
						col = cc[1];
					}
				} else {
					if(iw==0) col = cc[3];
				}
				
				lab[ih+1][iw+1].setForeground(col);
			}
		}
		}
	}
	
}
