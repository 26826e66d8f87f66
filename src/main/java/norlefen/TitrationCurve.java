/*
 * Applet placing the pH graph above its control panel, both in fixed pixel bounds.
 */
package norlefen;

import java.applet.Applet;

public class TitrationCurve extends Applet{
	private PHGraph graph = new PHGraph();
	private ControlPanel cp = new ControlPanel(graph);
	public void init(){
		setLayout(null);
		add(graph);
		graph.setBounds(0,0,550,330);
		add(cp);
		cp.setBounds(0,330,550,150);
		setSize(550,480);
	}
}
