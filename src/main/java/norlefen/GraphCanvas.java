package norlefen;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.text.DecimalFormat;

/**
 * グラフを表示するCanvas(抽象クラス)<br>
 */
abstract class GraphCanvas
	extends Canvas {

    /** キャンバス全体の横幅 */
    public int swidth;
    /** キャンバス全体の縦幅 */
    public int sheight;
    /** グラフ部分の横幅(軸や目盛の分を差し引いている) */
    public int gwidth;
    /** グラフ部分の縦幅(軸や目盛の分を差し引いている) */
    public int gheight;
    /** X軸の最小値 */
    public double xmin;
    /** X軸の最大値 */
    public double xmax;
    /** Y軸の最小値 */
    public double ymin;
    /** Y軸の最大値 */
    public double ymax;
    /** X軸の目盛の間隔 */
    public double xscale;
    /** Y軸の目盛の間隔 */
    public double yscale;

    /** CanvasにおけるX方向のマージン(キャンバスの縁とグラフ部分の間隔) */
    private int margin_x;
    /** CanvasにおけるY方向のマージン(キャンバスの縁とグラフ部分の間隔) */
    private int margin_y;
    /** Y軸目盛の数値表示に必要な幅 */
    private int length_lbl;
    /** Y軸目盛幅 */
    private int length_sc;

    // 座標変換用の係数
    private double ax, ay, bx, by;

    /** X軸ラベル */
    private String label_x;
    /** Y軸ラベル */
    private String label_y;

    // ダブルバッファリング用
    private Image buff;
    private Graphics buff_g;

    /** X軸目盛の表示フォーマット */
    private DecimalFormat df_x;
    /** Y軸目盛の表示フォーマット */
    private DecimalFormat df_y;


    /**
     * X軸，Y軸の目盛の設定<br><br>
     *
     * @param xmin         [I]  X軸の最小値
     * @param xmax         [I]  X軸の最大値
     * @param ymin         [I]  Y軸の最小値
     * @param ymax         [I]  Y軸の最大値
     * @param xscale       [I]  X軸の目盛の間隔
     * @param yscale       [I]  Y軸の目盛の間隔
     */
    void setAxis(double xmin, double xmax,
		 double ymin, double ymax,
		 double xscale, double yscale) {
	// Nothing moves on screen until init() rebuilds the mapping at the next paint. xmax must
	// differ from xmin and ymax from ymin, and both steps must be positive or drawAxis never ends.
	this.xmin = xmin;
	this.xmax = xmax;
	this.ymin = ymin;
	this.ymax = ymax;
	this.xscale = xscale;
	this.yscale = yscale;
    }

    /**
     * X軸，Y軸のラベルの設定<br><br>
     *
     * @param label_x      [I]  X軸ラベル
     * @param label_y      [I]  Y軸ラベル
     * @param df_x         [I]  X軸目盛の表示フォーマット
     * @param df_y         [I]  Y軸目盛の表示フォーマット
     */
    void setLabel(String label_x, String label_y, DecimalFormat df_x, DecimalFormat df_y) {
	this.label_x = label_x;
	this.label_y = label_y;
	this.df_x = df_x;
	this.df_y = df_y;
    }

    /**
     * マージンの初期設定<br><br>
     *
     * @param margin_x     [I]  X方向のマージン
     * @param margin_y     [I]  Y方向のマージン
     * @param length_lbl   [I]  Y軸目盛線の脇の数値が表示される部分の幅
     * @param length_sc    [I]  Y軸目盛の幅
     */
    void setMargin(int margin_x, int margin_y, int length_lbl, int length_sc) {
	this.margin_x = margin_x;
	this.margin_y = margin_y;
	this.length_lbl = length_lbl;
	this.length_sc = length_sc;
    }

    /**
     * グラフを描画
     *
     * @param g    [I]  描画先のGraphicsオブジェクト
     */
    abstract void draw(Graphics g);

    /**
     * 軸・目盛・ラベルを描画
     */
    void drawAxis() {

	// X軸
	for (double x=xmin; x<xmax; x+=xscale) {
	    // Grid lines start at xmin and stop before xmax. The steps add up in floating point, so a
	    // line near xmax may or may not appear.
	    buff_g.setColor(Color.lightGray);
	    buff_g.drawLine(transX(x),transY(ymin),transX(x),transY(ymax));
	    buff_g.setColor(Color.gray);
	    buff_g.drawString(df_x.format(x), transX(x), transY(ymin)+(12+margin_y));
	}

	// Y軸
	for (double y=ymin; y<ymax; y+=yscale) {
	    buff_g.setColor(Color.lightGray);
	    buff_g.drawLine(transX(xmin),transY(y),transX(xmax),transY(y));
	    buff_g.setColor(Color.gray);
	    buff_g.drawString(df_y.format(y),
		transX(xmin)-length_sc, transY(y));
	}

	// 枠
	buff_g.setColor(Color.black);
	// Each border is drawn twice, one pixel apart, to make it two pixels thick.
	buff_g.drawLine(transX(xmin),transY(ymin),transX(xmax),transY(ymin));
	buff_g.drawLine(transX(xmin)-1,transY(ymin)+1,transX(xmax),transY(ymin)+1);
	buff_g.drawLine(transX(xmin),transY(ymin),transX(xmin),transY(ymax));
	buff_g.drawLine(transX(xmin)-1,transY(ymin)+1,transX(xmin)-1,transY(ymax));
	buff_g.drawString(label_x, (gwidth-length_lbl)/2+(length_lbl+length_sc+2*margin_x), sheight-margin_y);
 	buff_g.drawString(label_y, margin_x, (gheight+12)/2+margin_y);

    }

    /**
     * 曲線を表示<br><br>
     *
     * @param x        [I]  各点のX座標
     * @param y        [I]  各点のY座標
     * @param col      [I]  曲線の色
     */
    void drawCurve(double[] x, double[] y, Color col) {

	buff_g.setColor(col);
	for (int i=0; i<x.length-1; i++) {
	    // Only the start point is tested against the x range, so a segment may run past xmax, and
	    // y is not clipped. x and y need equal length; fewer than two points draws nothing.
	    if ( (x[i]<xmin) || (x[i]>xmax) ) continue;
	    buff_g.drawLine(transX(x[i]), transY(y[i]), transX(x[i+1]), transY(y[i+1]));
	}

    }

    /**
     * 座標変換の係数を計算
     */
    void init() {
	// Linear map to pixels: bx is the pixel of x=0 and ax the pixels per unit. With xmin 0, xmax
	// 10, gwidth 400 and a left offset of 50, bx=50 and ax=40, so x=10 lands at 450.
	bx = gwidth*(0-xmin)/(xmax-xmin)+(length_lbl+length_sc+2*margin_x);
	ax = gwidth*(1-xmin)/(xmax-xmin)+(length_lbl+length_sc+2*margin_x)-bx;
	by = gheight*(ymax-0)/(ymax-ymin)+margin_y;
	// ay comes out negative because screen y grows downward, so larger values are drawn higher.
	ay = gheight*(ymax-1)/(ymax-ymin)+margin_y-by;

    }

    int transX(double x) {
	// Adding 0.5 before the cast rounds to the nearest pixel for non-negative results.
	return (int)(ax*x+bx+0.5);
    }

    int transY(double y) {
	return (int)(ay*y+by+0.5);
    }

    /**
     * 描画領域を作成して，グラフを表示
     *
     * @param g    [I]  Graphicsオブジェクトのメソッドを使えるようにする
     */
    public void paint(Graphics g) {

	// The buffer and sizes are fixed at the first paint. setMargin must be called before then, and
	// later resizes are not picked up.
	if (buff==null) {

	    // 全体の縦幅・横幅の取得
	    swidth = getSize().width;
	    sheight = getSize().height;

	    // グラフを作成する仕事領域のサイズ(軸や目盛の分を差し引いている）
	    gwidth = swidth - (length_lbl+length_sc+3*margin_x);
	    gheight = sheight - (24+4*margin_y);

	    // ダブルバッファリングの準備
	    buff = createImage(swidth, sheight);
	    buff_g = buff.getGraphics();
	}

	buff_g.setColor(Color.white);
	buff_g.fillRect(0,0,swidth,sheight);

	// 座標変換の係数を計算
	init();

	// drawAxis and drawCurve draw into the off-screen buffer, so they work only inside this call,
	// after the buffer exists.
	draw(buff_g);
	
	g.drawImage(buff, 0, 0, this);

    }

    // paintを呼び出すだけにする
    public void update(Graphics g) {
	// The default update clears the canvas before painting. Skipping that avoids flicker, since
	// the buffer already covers the whole area.
	paint(g);
    }

}
