package norlefen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The applet as its host starts it: placed in a shown Frame, init() and start() called. The tests
 * reach the controls through the component tree that init() builds. Runs under Xvfb.
 */
class TitrationCurveTest {
	private Frame frame;
	private PHGraph graph;
	private ControlPanel panel;

	@BeforeEach
	void start() throws Exception {
		run(() -> {
			TitrationCurve applet = new TitrationCurve();
			frame = new Frame();
			frame.add(applet);
			applet.init();
			applet.start();
			frame.pack();
			frame.setVisible(true);
			graph = all(applet, PHGraph.class).get(0);
			panel = all(applet, ControlPanel.class).get(0);
		});
	}

	@AfterEach
	void stop() throws Exception {
		run(() -> {
			for (Frame f : Frame.getFrames()) f.dispose();
		});
	}

	@Test
	void startsWithPhosphoricAcidAgainstStrongBase() throws Exception {
		assertEquals("リン酸", all(panel, java.awt.Choice.class).get(0).getSelectedItem());
		assertEquals("1価の強塩基", all(panel, java.awt.Choice.class).get(1).getSelectedItem());
		List<String> labels = labels();
		for (String s : new String[] {"  pKa1 : 2.12", "  pKa2 : 7.21", "  pKa3 : 12.32", "  pKb1 : -2.00"}) {
			assertTrue(labels.contains(s), s);
		}
		assertEquals(2, labels.stream().filter(s -> s.endsWith(": 1.0E-1 mol/L")).count());
		assertEquals(7.21, pHAt(curve(), 1.5), 0.05);
	}

	// helpers

	static void run(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) found.add(type.cast(k));
			if (k instanceof Container) found.addAll(all((Container) k, type));
		}
		return found;
	}

	List<String> labels() {
		List<String> texts = new ArrayList<>();
		for (Label l : all(panel, Label.class)) texts.add(l.getText());
		return texts;
	}

	/** Paints the graph into an image, as the screen would show it. */
	BufferedImage paint() throws Exception {
		BufferedImage img = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
		run(() -> graph.paint(img.getGraphics()));
		return img;
	}

	/** The rows (p, pH, dpH/dp) of the CSV data after the graph has painted. */
	double[][] curve() throws Exception {
		paint();
		String[] lines = graph.getCSVData().split("\n");
		double[][] rows = new double[lines.length - 1][];
		for (int i = 1; i < lines.length; i++) {
			String[] f = lines[i].split(",");
			rows[i - 1] = new double[] {Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2])};
		}
		return rows;
	}

	static double pHAt(double[][] rows, double p) {
		double[] best = rows[0];
		for (double[] r : rows) if (Math.abs(r[0] - p) < Math.abs(best[0] - p)) best = r;
		return best[1];
	}
}
