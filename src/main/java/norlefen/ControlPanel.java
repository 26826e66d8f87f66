/*
 * Builds the AWT control strip for a pH titration graph. Radio boxes choose which solution is the
 * sample, choices pick an acid and a base, and scrollbars hold the concentrations and the pK
 * values times 100. Picking a compound loads its constants from the tables into the scrollbars,
 * and check() then turns every scrollbar into the Ca, Cb, Ka and Kb fields of the shared PHGraph.
 * Each listener callback writes graph state first and ends with graph.repaint(), so the redraw
 * reads fresh values. The button copies graph.getCSVData() into a TextFrame.
 */
package norlefen;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;

class ControlPanel
	extends Panel
	implements ActionListener, AdjustmentListener, ItemListener {

    private PHGraph graph;
    private TextFrame textframe;
    private Button btn;
    private Checkbox cb1, cb2, cb3;
    private Choice ch_a, ch_b;
    private Scrollbar sb_sc;

    // 項目名
    private Label[] lbl_a = new Label[6];
    /**
     * Index 5 holds the column headings, index 4 the concentration row, and indices 0 to 3 the
     * four dissociation-constant rows.
     */
    private Label[] lbl_b = new Label[6];

    // 各値
    private Scrollbar[] sb_a = new Scrollbar[5];
    /**
     * Index 4 is the concentration bar (0 to 450); indices 0 to 3 hold pK×100, where 1600 marks an
     * absent step and -200 a strong step.
     */
    private Scrollbar[] sb_b = new Scrollbar[5];

    /**
     * Display names, index-aligned with pka_a; the selected choice index is used directly as the
     * table row.
     */
    private String[] acid = {"1価の強酸", "2価の強酸", "3価の強酸", "4価の強酸", "純水",
                    "亜硝酸", "アニリウムイオン", "亜ヒ酸", "亜硫酸", "安息香酸",
                    "アンモニウムイオン", "エチルアンモニウムイオン", "ギ酸", "クエン酸", "クロム酸",
                    "モノクロロ酢酸", "ジクロロ酢酸", "トリクロロ酢酸", "酢酸", "次亜塩素酸",
                    "シアン化水素酸", "シアン酸", "ジエチルアンモニウムイオン", "ジメチルアンモニウムイオン", "シュウ酸",
                    "酒石酸", "炭酸", "ヒ酸", "ヒドラジニウムイオン",
                    "ピリジニウムイオン", "フェノール", "フタル酸", "フッ化水素酸", "ホウ酸",
                    "メチルアンモニウムイオン", "硫化水素", "硫酸", "リン酸"};

    private String[] base = {"1価の強塩基", "2価の強塩基","3価の強塩基", "4価の強塩基", "純水",
                    "亜硝酸イオン", "アニリン", "亜ヒ酸水素イオン", "亜硫酸イオン", "安息香酸イオン",
                    "アンモニア", "エチルアミン", "ギ酸イオン", "クエン酸イオン", "クロム酸イオン",
                    "モノクロロ酢酸イオン", "ジクロロ酢酸イオン", "トリクロロ酢酸イオン", "酢酸イオン", "次亜塩素酸イオン",
                    "シアン化物イオン", "シアン酸イオン", "ジエチルアミン", "ジメチルアミン", "シュウ酸イオン",
                    "酒石酸イオン", "炭酸イオン", "ヒ酸イオン", "ヒドラジン",
                    "ピリジン", "フェノラートイオン", "フタル酸イオン", "フッ化物イオン", "ホウ酸二水素イオン",
                    "メチルアミン", "硫化物イオン", "硫酸イオン", "リン酸イオン"};

    /**
     * Acid pKa values times 100 for each dissociation step, in ascending order; -200 gives Ka =
     * 100 (a strong step) and 1600 gives Ka = 1e-16 with a blank label.
     */
    private int[][] pka_a = { {-200},
                              {-200,-200},
                              {-200,-200,-200},
                              {-200,-200,-200,-200},
                              {1600},
                              {335},
                              {466},
                              {920,1350},
                              {177,721},
                              {418},
                              {926},
                              {1075},
                              {374},
                              {308,474,540},
                              {74,649},
                              {282},
                              {130},
                              {70},
                              {474},
                              {750},
                              {914},
                              {370},
                              {1111},
                              {1072},
                              {119,421},
                              {303,454},
                              {634,1036},
                              {226,677,1150},
                              {848},
                              {515},
                              {989},
                              {289,541},
                              {322},
                              {924},
                              {1070},
                              {700,1500},
                              {-200,192},
                              {212,721,1232} };

    /**
     * Stores the pKa of each base's conjugate acid rather than its pKb; loading subtracts from
     * 1400, so 1600 for a strong base becomes pKb -2.00, and -200 for pure water becomes 1600, the
     * blank value.
     */
    private int[][] pka_b = { {1600},
                              {1600,1600},
                              {1600,1600,1600},
                              {1600,1600,1600,1600},
                              {-200},
                              {335},
                              {466},
                              {920,1350},
                              {177,721},
                              {418},
                              {926},
                              {1075},
                              {374},
                              {308,474,540},
                              {74,649},
                              {282},
                              {130},
                              {70},
                              {474},
                              {750},
                              {914},
                              {370},
                              {1111},
                              {1072},
                              {119,421},
                              {303,454},
                              {634,1036},
                              {226,677,1150},
                              {848},
                              {515},
                              {989},
                              {289,541},
                              {322},
                              {924},
                              {1070},
                              {700,1500},
                              {-200,192},
                              {212,721,1232} };

    /**
     * Uses a null layout with fixed bounds, so the three sub-panels stack at y 0, 22 and 65 inside
     * a 550×150 area.
     */
    ControlPanel(PHGraph g) {
	int i, n, m;

	// レイアウト (位置を直接指定)
	setLayout(null);

	graph = g;
	textframe = new TextFrame("CSV DATA");

	Panel pnl1 = new Panel(new GridLayout(1,6));
	CheckboxGroup cbg = new CheckboxGroup();
	pnl1.add(cb1 = new Checkbox("酸‐塩基滴定", true, cbg));
	pnl1.add(cb2 = new Checkbox("塩基‐酸滴定", false, cbg));
	pnl1.add(cb3 = new Checkbox("dpH/dp 表示", true));
	pnl1.add(new Label("横軸スケール", Label.CENTER));
	// With a visible amount of 1, the largest reachable value is max minus 1, so the bar runs from
	// 5 to 100; adjustmentValueChanged turns that into a scale of 0.5 to 10.0, starting at 3.5.
	pnl1.add(sb_sc = new Scrollbar(Scrollbar.HORIZONTAL, 35, 1, 5, 100+1));
	pnl1.add(btn = new Button("データ出力"));
	add(pnl1);
	pnl1.setBounds(0,0,550,17);

	Panel pnl2 = new Panel(new GridLayout(2,2,5,0));
	pnl2.add(lbl_a[5] = new Label("酸（試料溶液）", Label.CENTER));
	pnl2.add(lbl_b[5] = new Label("塩基（滴定溶液）", Label.CENTER));
	lbl_a[5].setFont(new Font("SansSerif", Font.PLAIN, 14));
	lbl_b[5].setFont(new Font("SansSerif", Font.PLAIN, 14));
	pnl2.add(ch_a = new Choice());
	pnl2.add(ch_b = new Choice());
	for (i=0; i<acid.length; i++) {
	    ch_a.add(acid[i]);
	}
	for (i=0; i<base.length; i++) {
	    ch_b.add(base[i]);
	}
	add(pnl2);
	pnl2.setBounds(0,22,550,40);

	Panel pnl3 = new Panel(new GridLayout(5,4,5,0));
	pnl3.add(lbl_a[4] = new Label("", Label.LEFT));
	// Concentration bar running from 0 to 450; check() maps 450 to 1.0E-1 mol/L and 0 to 1.0E-6
	// mol/L.
	pnl3.add(sb_a[4] = new Scrollbar(Scrollbar.HORIZONTAL, 450, 1, 0, 450+1));
	pnl3.add(lbl_b[4] = new Label("", Label.LEFT));
	pnl3.add(sb_b[4] = new Scrollbar(Scrollbar.HORIZONTAL, 450, 1, 0, 450+1));
	for (i=0; i<4; i++) {
	    pnl3.add(lbl_a[i] = new Label("", Label.LEFT));
	    // These bars span -200 to 1600, that is, pK -2.00 to 16.00.
	    pnl3.add(sb_a[i] = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, -200, 1600+1));
	    pnl3.add(lbl_b[i] = new Label("", Label.LEFT));
	    pnl3.add(sb_b[i] = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, -200, 1600+1));
	}
	add(pnl3);
	pnl3.setBounds(0,65,550,85);

	setSize(550,150);

	// Loads the default pair the same way itemStateChanged does, because no listener is attached
	// yet.
	ch_a.select("リン酸");
	ch_b.select("1価の強塩基");
	n = ch_a.getSelectedIndex();
	m = pka_a[n].length;
	for (i=0; i<m; i++) {
	    sb_a[i].setValue(pka_a[n][i]);
	}
	// Steps the compound lacks are set to 1600, so values left over from an earlier selection
	// never stay active.
	for (i=m; i<4; i++) {
	    sb_a[i].setValue(1600);
	}
	n = ch_b.getSelectedIndex();
	m = pka_b[n].length;
	for (i=0; i<m; i++) {
	    // Converts and reverses the order at once: for the row {212,721,1232}, sb_b[2]=1188,
	    // sb_b[1]=679 and sb_b[0]=1400-1232=168, so the strongest base step becomes pKb1.
	    sb_b[m-1-i].setValue(1400-pka_b[n][i]);
	}
	for (i=m; i<4; i++) {
	    sb_b[i].setValue(1600);
	}

	// Fills the graph fields explicitly so they hold values before the first paint and before any
	// listener exists.
	check();	

	btn.addActionListener(this);
	cb1.addItemListener(this);
	cb2.addItemListener(this);
	cb3.addItemListener(this);
	ch_a.addItemListener(this);
	ch_b.addItemListener(this);
	sb_sc.addAdjustmentListener(this);
	for (i=0; i<5; i++) {
	    sb_a[i].addAdjustmentListener(this);
	    sb_b[i].addAdjustmentListener(this);
	}

    }

    /**
     * Recomputes every graph input from the current scrollbar positions, with nothing cached, so
     * it can run after any change.
     */
    private void check() {
	int i;
	int val_a, val_b;

	// 濃度
	val_a = sb_a[4].getValue();
	val_b = sb_b[4].getValue();
	// Position v encodes the mantissa (v%90+10)/10, from 1.0 to 9.9, and the decade v/90-6 by
	// integer division; for example, v=100 gives 2.0×10^-5 and v=450 gives 1.0×10^-1.
	graph.Ca = (val_a%90+10)/10.0*Math.pow(10,val_a/90-6);
	graph.Cb = (val_b%90+10)/10.0*Math.pow(10,val_b/90-6);
	lbl_a[4].setText("  濃度  : "
		+ new DecimalFormat("0.0E0").format(graph.Ca)
		+ " mol/L");
	lbl_b[4].setText("  濃度  : "
		+ new DecimalFormat("0.0E0").format(graph.Cb)
		+ " mol/L");

	// 解離定数
	for (i=0; i<4; i++) {
	    val_a = sb_a[i].getValue();
	    val_b = sb_b[i].getValue();
	    // A value of 1600 marks an unused step, so the number is left off the label, although Ka
	    // is still computed below as 1e-16.
	    if (val_a==1600) {
		lbl_a[i].setText("  pKa" + Integer.toString(i+1) + " : ");
	    } else {
		lbl_a[i].setText("  pKa" + Integer.toString(i+1) + " : "
		    + new DecimalFormat("#0.00").format(0.01*val_a));
	    }
	    if (val_b==1600) {
		lbl_b[i].setText("  pKb" + Integer.toString(i+1) + " : ");
	    } else {
		lbl_b[i].setText("  pKb" + Integer.toString(i+1) + " : "
		    + new DecimalFormat("#0.00").format(0.01*val_b));
	    }
	    // K = 10^(-pK/100); for example, 212 gives Ka ≈ 7.6e-3.
	    graph.Ka[i] = Math.pow(10,-0.01*val_a);
	    graph.Kb[i] = Math.pow(10,-0.01*val_b);
	}

    }

    /**
     * The button is the only registered action source, so any action exports the CSV.
     */
    public void actionPerformed(ActionEvent e) {
	textframe.setText(graph.getCSVData());
	textframe.show();
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
	if (sb_sc==e.getSource()) {
	    // Only the scale bar changes the axis; every other bar goes through check(), which
	    // re-reads all of them.
	    graph.changeScale(sb_sc.getValue()/10.0);
	} else {
	    check();
	}
	graph.repaint();
    }

    public void itemStateChanged(ItemEvent e) {
	int i, n, m;

	if (cb1==e.getSource()) {
	    // When order is true, the acid is the sample and the base the titrant; the headings are
	    // swapped to match.
	    graph.order = true;
	    lbl_a[5].setText("酸（試料溶液）");
	    lbl_b[5].setText("塩基（滴定溶液）");
	} else if (cb2==e.getSource()) {
	    graph.order = false;
	    lbl_a[5].setText("酸（滴定溶液）");
	    lbl_b[5].setText("塩基（試料溶液）");
	} else if (cb3==e.getSource()) {
	    // Flips the flag on each state change of the box instead of reading its state.
	    graph.gradient = !graph.gradient;
	} else if (ch_a==e.getSource()) {
	    // Uses the same loading as the constructor; check() follows so the graph picks up the new
	    // positions.
	    n = ch_a.getSelectedIndex();
	    m = pka_a[n].length;
	    for (i=0; i<m; i++) {
		sb_a[i].setValue(pka_a[n][i]);
	    }
	    for (i=m; i<4; i++) {
		sb_a[i].setValue(1600);
	    }
	    check();
	} else if (ch_b==e.getSource()) {
	    n = ch_b.getSelectedIndex();
	    m = pka_b[n].length;
	    for (i=0; i<m; i++) {
		sb_b[m-1-i].setValue(1400-pka_b[n][i]);
	    }
	    for (i=m; i<4; i++) {
		sb_b[i].setValue(1600);
	    }
	    check();
	}
	graph.repaint();

    }

}
