/*
 * Drives the titration applet through its AWT widgets the way a user would, and checks the
 * results. Before each test, a fresh Frame is built holding the applet, and the graph and control
 * panel are found by walking the component tree. Each test fires synthetic item, adjustment,
 * action and mouse events on the event thread. It then checks label texts, painted pixel colours
 * and the graph's CSV text. All widget access goes through run(), so state changes and painting
 * happen in order on the AWT event queue.
 */
package norlefen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The applet as its host starts it: placed in a shown Frame, init() and start() called. The tests
 * reach the controls through the component tree that init() builds. Runs under Xvfb.
 */
class TitrationCurveTest {
	/**
	 * Set once per test in start() on the event thread, then read by every helper; each is the
	 * first component of its type in tree order.
	 */
	private PHGraph graph;
	private ControlPanel panel;

	@BeforeEach
	void start() throws Exception {
		// invokeAndWait makes the whole build finish before any test runs; packing and showing the
		// frame gives the graph the size that paint() uses for its image.
		run(() -> {
			TitrationCurve applet = new TitrationCurve();
			Frame frame = new Frame();
			frame.add(applet);
			applet.init();
			applet.start();
			frame.pack();
			frame.setVisible(true);
			// get(0) throws if init() built no component of this type, failing setup at once.
			graph = all(applet, PHGraph.class).get(0);
			panel = all(applet, ControlPanel.class).get(0);
		});
	}

	@AfterEach
	void stop() throws Exception {
		run(() -> {
			// Disposes every frame, including a CSV window a test opened, so none carries into the
			// next test.
			for (Frame f : Frame.getFrames()) f.dispose();
		});
	}

	@Test
	void startsWithPhosphoricAcidAgainstStrongBase() throws Exception {
		assertEquals("リン酸", all(panel, Choice.class).get(0).getSelectedItem());
		assertEquals("1価の強塩基", all(panel, Choice.class).get(1).getSelectedItem());
		List<String> labels = labels();
		for (String s : new String[] {"  pKa1 : 2.12", "  pKa2 : 7.21", "  pKa3 : 12.32", "  pKb1 : -2.00"}) {
			assertTrue(labels.contains(s), s);
		}
		// Both concentration labels start at the same value.
		assertEquals(2, labels.stream().filter(s -> s.endsWith(": 1.0E-1 mol/L")).count());
		// Midway between the first and second equivalence points, the expected pH equals the pKa2
		// shown in the label, 7.21.
		assertEquals(7.21, pHAt(curve(), 1.5), 0.05);
	}

	@Test
	void pHCurveAndItsCsvRows() throws Exception {
		choose(0, "1価の強酸");
		assertTrue(csv().startsWith("# p, pH, dpH/dp\n"));
		double[][] rows = curve();
		// One CSV row for every second pixel column; integer division means a gwidth of 400 gives
		// 401 / 2 = 200 rows.
		assertEquals((graph.gwidth + 1) / 2, rows.length);
		assertEquals(1.0, rows[0][1], 0.01);
		assertEquals(1.0, firstPAbove(rows, 7.0), 0.015);
		assertTrue(pHAt(rows, 2.0) > 12.0);
		choose(0, "酢酸");
		// At half-equivalence the pH should match the single pKa shown for this acid, 4.74.
		assertEquals(4.74, pHAt(curve(), 0.5), 0.05);
	}

	@Test
	void directionSwapsHeadingsAndCurve() throws Exception {
		List<Checkbox> boxes = all(panel, Checkbox.class);
		// The second checkbox swaps the roles, so the base becomes the sample: the curve starts at
		// pH 13 for 0.1 mol/L base and ends acidic.
		click(boxes.get(1), true);
		assertEquals("酸（滴定溶液）", labels().get(1));
		assertEquals("塩基（試料溶液）", labels().get(2));
		double[][] rows = curve();
		assertEquals(13.0, rows[0][1], 0.01);
		assertTrue(rows[rows.length - 1][1] < 2.0);
		click(boxes.get(0), true);
		assertEquals("酸（試料溶液）", labels().get(1));
		assertEquals("塩基（滴定溶液）", labels().get(2));
		rows = curve();
		assertTrue(rows[0][1] < 2.0 && rows[rows.length - 1][1] > 12.0);
	}

	@Test
	void dpHdpCurveFollowsItsCheckbox() throws Exception {
		Checkbox box = all(panel, Checkbox.class).get(2);
		// The checks tie blue pixels to this checkbox while red pixels stay when it is off.
		assertTrue(count(paint(), Color.blue) > 0);
		click(box, false);
		BufferedImage img = paint();
		assertEquals(0, count(img, Color.blue));
		assertTrue(count(img, Color.red) > 0);
		click(box, true);
		assertTrue(count(paint(), Color.blue) > 0);
	}

	@Test
	void listsLoadPkValues() throws Exception {
		String before = csv();
		choose(0, "酢酸");
		// An acid with one step leaves the other pKa labels blank after the colon.
		assertTrue(labels().containsAll(List.of("  pKa1 : 4.74", "  pKa2 : ", "  pKa3 : ", "  pKa4 : ")));
		String acetic = csv();
		assertNotEquals(before, acetic);
		choose(1, "リン酸イオン");
		assertTrue(labels().containsAll(List.of("  pKb1 : 1.68", "  pKb2 : 6.79", "  pKb3 : 11.88", "  pKb4 : ")));
		assertNotEquals(acetic, csv());
	}

	@Test
	void concentrationSliders() throws Exception {
		choose(0, "1価の強酸");
		// Values 89 and 90 straddle a decade, which checks the label's rounding; at 1.0E-6 the
		// starting pH stays near 6 rather than reaching higher.
		int[] values = {0, 89, 90, 450};
		String[] shown = {"1.0E-6", "9.9E-6", "1.0E-5", "1.0E-1"};
		double[] startPH = {6.0, 5.0, 5.0, 1.0};
		for (int i = 0; i < values.length; i++) {
			slide(1, values[i]);
			assertEquals("  濃度  : " + shown[i] + " mol/L", labels().get(3));
			assertEquals(startPH[i], curve()[0][1], 0.03);
		}
		slide(2, 90);
		assertEquals("  濃度  : 1.0E-5 mol/L", labels().get(4));
	}

	@Test
	void pkSlidersByHand() throws Exception {
		String before = csv();
		// A value of 475 shows 4.75, and 1600 blanks the label.
		slide(3, 475);
		assertEquals("  pKa1 : 4.75", labels().get(5));
		String moved = csv();
		assertNotEquals(before, moved);
		slide(4, 475);
		assertEquals("  pKb1 : 4.75", labels().get(6));
		assertNotEquals(moved, csv());
		slide(3, 1600);
		assertEquals("  pKa1 : ", labels().get(5));
	}

	@Test
	void horizontalScale() throws Exception {
		// Value 100 gives xmax 10, and 20 gives a last row at p = 2. Value 5 gives xmax 0.5 with
		// the same xscale as 20.
		slide(0, 100);
		assertEquals(10.0, graph.xmax);
		assertEquals(2.0, graph.xscale);
		double[][] rows = curve();
		assertEquals(10.0, rows[rows.length - 1][0], 0.05);
		slide(0, 20);
		assertEquals(0.25, graph.xscale);
		rows = curve();
		assertEquals(2.0, rows[rows.length - 1][0], 0.01);
		slide(0, 5);
		assertEquals(0.5, graph.xmax);
		assertEquals(0.25, graph.xscale);
	}

	@Test
	void mouseReadout() throws Exception {
		// Hovering draws a green cursor in column 200 with black readout text to its right, just
		// below the plot top. Moving past xmax, or a MOUSE_EXITED event, removes the cursor.
		mouse(MouseEvent.MOUSE_MOVED, 200, 150);
		BufferedImage img = paint();
		assertTrue(count(img.getSubimage(200, 0, 1, img.getHeight()), Color.green) > 100);
		int top = graph.transY(graph.ymax);
		assertTrue(count(img.getSubimage(210, top + 8, 120, 14), Color.black) > 20);
		mouse(MouseEvent.MOUSE_MOVED, graph.transX(graph.xmax) + 2, 150);
		assertEquals(0, count(paint(), Color.green));
		mouse(MouseEvent.MOUSE_MOVED, 200, 150);
		mouse(MouseEvent.MOUSE_EXITED, 200, 150);
		assertEquals(0, count(paint(), Color.green));
	}

	@Test
	void csvWindowShowsTheCurveAndOpensAgain() throws Exception {
		Button button = all(panel, Button.class).get(0);
		// Each press sends the same action, so the second press must reuse the window closed by
		// the first.
		Runnable press = () -> button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "データ出力"));
		String first = csv();
		run(press);
		// Found by title among all frames; get() throws if the press opened none.
		TextFrame window = (TextFrame) Arrays.stream(Frame.getFrames()).filter(f -> "CSV DATA".equals(f.getTitle())).findFirst().get();
		assertTrue(window.isShowing());
		assertEquals(first, window.getText());
		run(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		// The closing event disposes the window, yet the later press shows that same object again
		// with the new text.
		assertFalse(window.isDisplayable());
		choose(0, "酢酸");
		String second = csv();
		run(press);
		assertTrue(window.isShowing());
		assertEquals(second, window.getText());
		assertNotEquals(first, second);
	}

	/** Strong acids of one to four steps against the strong base: equivalence at p = steps. */
	@Test
	void solverCoversOneToFourSteps() throws Exception {
		String[] acids = {"1価の強酸", "2価の強酸", "3価の強酸", "4価の強酸"};
		// From horizontalScale, 50 gives xmax 5, so all four equivalence points up to p = 4 fall
		// on the plot.
		slide(0, 50);
		for (int n = 1; n <= 4; n++) {
			choose(0, acids[n - 1]);
			assertEquals(n, firstPAbove(curve(), 7.0), 0.03, acids[n - 1]);
		}
	}

	/** Unequal concentrations: the sample is diluted by the titrant in both directions. */
	@Test
	void bothDirectionsDiluteTheSample() throws Exception {
		choose(0, "1価の強酸");
		// With 90 steps per decade from 1.0E-6 at 0, value 360 sets the acid to 0.01 mol/L.
		slide(1, 360);
		// 0.01 acid, 0.1 base added to half-equivalence: 0.005 / 1.05 excess acid.
		assertEquals(-Math.log10(0.005 / 1.05), pHAt(curve(), 0.5), 0.02);
		click(all(panel, Checkbox.class).get(1), true);
		// 0.1 base, 0.01 acid added to half-equivalence: 0.05 / 6 excess base.
		assertEquals(14 + Math.log10(0.05 / 6), pHAt(curve(), 0.5), 0.02);
	}

	// helpers

	static void run(Runnable r) throws Exception {
		// Blocks until r has run; an exception inside r comes back wrapped and fails the test.
		EventQueue.invokeAndWait(r);
	}

	/**
	 * Depth first, each component before its children, so the indexes used by slide, choose and
	 * labels follow tree order.
	 */
	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) found.add(type.cast(k));
			if (k instanceof Container) found.addAll(all((Container) k, type));
		}
		return found;
	}

	/** Scrollbars in tree order: scale, concentration of acid and base, then pKa1, pKb1, pKa2... */
	void slide(int index, int value) throws Exception {
		Scrollbar bar = all(panel, Scrollbar.class).get(index);
		run(() -> {
			// setValue fires no listener by itself, so the adjustment event is dispatched to make
			// the panel react as to a drag.
			bar.setValue(value);
			bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
		});
	}

	void click(Checkbox box, boolean on) throws Exception {
		run(() -> {
			// setState alone fires no item event either, so one is dispatched with the matching
			// state.
			box.setState(on);
			box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box.getLabel(), on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		});
	}

	/** List 0 is the acids, 1 the bases. */
	void choose(int list, String item) throws Exception {
		Choice choice = all(panel, Choice.class).get(list);
		run(() -> {
			// select changes only the shown item; the dispatched event makes the panel load the
			// new choice.
			choice.select(item);
			choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
		});
	}

	void mouse(int id, int x, int y) throws Exception {
		// No modifiers, no clicks and no popup trigger, at graph coordinates.
		run(() -> graph.dispatchEvent(new MouseEvent(graph, id, 0, 0, x, y, 0, false)));
	}

	static int count(BufferedImage img, Color c) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			// Compares RGB with alpha masked off; only exact colour matches count.
			for (int y = 0; y < img.getHeight(); y++) if ((img.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff)) n++;
		}
		return n;
	}

	List<String> labels() {
		List<String> texts = new ArrayList<>();
		for (Label l : all(panel, Label.class)) texts.add(l.getText());
		return texts;
	}

	/** Paints the graph into an image, as the screen would show it. */
	BufferedImage paint() throws Exception {
		// The image takes the graph's laid-out size, so it needs the packed, shown frame from
		// start().
		BufferedImage img = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
		run(() -> graph.paint(img.getGraphics()));
		return img;
	}

	/** The rows (p, pH, dpH/dp) of the CSV data after the graph has painted. */
	double[][] curve() throws Exception {
		String[] lines = csv().split("\n");
		double[][] rows = new double[lines.length - 1][];
		for (int i = 1; i < lines.length; i++) {
			String[] f = lines[i].split(",");
			rows[i - 1] = new double[] {Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2])};
		}
		return rows;
	}

	/** The CSV text of the curve as it is painted now. */
	String csv() throws Exception {
		// Painting first makes the CSV match the curve as currently drawn after any control
		// change.
		paint();
		return graph.getCSVData();
	}

	static double firstPAbove(double[][] rows, double pH) {
		// NaN when the pH never exceeds the limit, which makes any assertEquals on it fail.
		for (double[] r : rows) if (r[1] > pH) return r[0];
		return Double.NaN;
	}

	static double pHAt(double[][] rows, double p) {
		double[] best = rows[0];
		// Nearest p wins; on a tie the strict comparison keeps the earlier row.
		for (double[] r : rows) if (Math.abs(r[0] - p) < Math.abs(best[0] - p)) best = r;
		return best[1];
	}
}
