/*
 * Plots pH against the titrant ratio p for an acid and base with up to four dissociation steps
 * each, plus an optional scaled slope curve and a mouse-driven readout. draw sizes the sample
 * arrays to the plot width on first use, then calc samples p evenly and solves each point with ph,
 * which bisects the charge balance in func. Mouse moves store the cursor position and repaint, and
 * changeScale and getCSVData reuse the same samples.
 */
package norlefen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;

class PHGraph extends GraphCanvas implements MouseListener, MouseMotionListener{
	/**
	 * Stepwise dissociation constants; a step left at zero drops out of every product in func that
	 * includes it.
	 */
	double Ka[] = new double[4];
	double Kb[] = new double[4];
	double Kw,Ca,Cb;
	boolean order,gradient;	//order : base or acid
	private double ph[][];
	private int mx,my;
	
	PHGraph(){
		super();
		setAxis(0.0,3.5,0.0,14.5,0.5,2.0);
		setLabel("p","pH",
			new DecimalFormat("#0.0##"),
			new DecimalFormat("#0"));
		setMargin(5,5,20,20);
		Kw = 1.0e-14;
		order = true;
		gradient = true;
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	void draw(Graphics g){
		if(ph==null)ph = new double[3][gwidth];
		calc();
		drawAxis();
		drawCurve(ph[0],ph[1],Color.red);
		if(gradient)drawCurve(ph[0],ph[2],Color.blue);
		// The readout shows only while the cursor is strictly inside the plot, and its pixel
		// offset from transX(xmin) indexes the samples, one per pixel.
		if(mx<transX(xmax) && mx>transX(xmin) && my>transY(ymax) && my<transY(ymin)){
			g.setColor(Color.green);
			g.drawLine(mx,transY(ymin),mx,transY(ymax));
			g.setColor(Color.black);
			g.drawString("( "
				+new DecimalFormat("#0.000").format(ph[0][mx-transX(xmin)])
				+", "
				+new DecimalFormat("#0.00").format(ph[1][mx-transX(xmin)])
				+" )",mx+10,transY(ymax)+20);
		}
	}//draw

	private void calc(){
		double x,dx;
		// One step per pixel, so xmax 3.5 over 350 pixels gives dx 0.01.
		dx = (xmax-xmin)/gwidth;
		x = xmin;
		ph[0][0] = x;
		ph[1][0] = ph(x);
		for(int i=1;i<gwidth;i++){
			x += dx;
			ph[0][i] = x;
			ph[1][i] = ph(x);
			// Backward difference scaled by 0.1 to fit the pH axis; index 0 gets no slope.
			ph[2][i] = (ph[1][i]-ph[1][i-1])/dx*0.1;
			// Negated when acid is added, so a falling pH plots upward.
			if(!order)ph[2][i] *= -1;
		}
	}//calc
	void changeScale(double x){
		xmax = x;
		// Tick spacing grows with the range, so xmax 5 gives ticks every 1.0; at 0.5 or below
		// xscale keeps its old value.
		if(x>8.0){
			xscale = 2.0;
		}else if(x>4.0){
			xscale = 1.0;
		}else if(x>2.0){
			xscale = 0.5;
		}else if(x>1.0){
			xscale = 0.25;
		}else if(x>0.5){
			xscale = 0.125;
		}
		repaint();
	}
	String getCSVData(){
		StringBuffer sb = new StringBuffer();
		sb.append("# p, pH, dpH/dp\n");
		for(int i=0;i<gwidth;i+=2){	//every 2 steps
			sb.append(new DecimalFormat("#0.0000000").format(ph[0][i]));
			sb.append(",");
			sb.append(new DecimalFormat("#0.00000").format(ph[1][i]));
			sb.append(",");
			if(order){
				// Multiplying by 10 undoes the 0.1 scale from calc, and the minus in the other
				// branch undoes its sign flip.
				sb.append(new DecimalFormat("#0.00000").format(10*ph[2][i]));
			}else{
				sb.append(new DecimalFormat("#0.00000").format(-10*ph[2][i]));
			}
			sb.append("\n");
		}
		return sb.toString();
	}//getCSVData

// utilities
	private double ph(double p){
		double Ca,Cb,H1,H2;
		if(order){	//base is added
			// The added titrant dilutes the sample, so with Ca 0.1, Cb 0.1 and p 1 each becomes
			// 0.05.
			Ca = this.Ca/(1+this.Ca/this.Cb*p);
			Cb = Ca*p;
		}else{	//acid is added
			Cb = this.Cb/(1+this.Cb/this.Ca*p);
			Ca = Cb*p;
		}
		H1 = 0.0;
		H2 = 1.0;
		double H;
		do{
			H = (H1+H2)/2.0;
			if(func(H,Ca,Cb)<0.0){
				H1 = H;
			}else{
				H2 = H;
			}
		}while(H2/H1-1.0>1.0e-4);
		return -Math.log((H1+H2)/2.0)/Math.log(10.0);
	}
	private double func(double H, double Ca, double Cb){
		// Charge balance: protons minus hydroxide, minus the mean anion charge times Ca, plus the
		// mean cation charge times Cb.
		double OH = Kw/H;
		return H-OH
			-(Ka[0]*H*H*H+2.0*Ka[0]*Ka[1]*H*H
				+3.0*Ka[0]*Ka[1]*Ka[2]*H
				+4.0*Ka[0]*Ka[1]*Ka[2]*Ka[3])
				/(H*H*H*H+H*H*H*Ka[0]+H*H*Ka[0]*Ka[1]
				+H* Ka[0]*Ka[1]*Ka[2]
				+ Ka[0]*Ka[1]*Ka[2]*Ka[3])*Ca
			+(Kb[0]*OH*OH*OH+2.0*Kb[0]*Kb[1]*OH*OH
				+3.0*Kb[0]*Kb[1]*Kb[2]*OH
				+4.0*Kb[0]*Kb[1]*Kb[2]*Kb[3])
				/(OH*OH*OH*OH+OH*OH*OH*Kb[0]
				+OH*OH*Kb[0]*Kb[1]
				+OH* Kb[0]*Kb[1]*Kb[2]
				+ Kb[0]*Kb[1]*Kb[2]*Kb[3])*Cb;
	}
//MouseListener
	public void mouseClicked(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){
		// Resetting the position and repainting hides the readout whenever the origin lies outside
		// the plot.
		mx=0;my=0;
		repaint();
	}
	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	public void mouseDragged(MouseEvent e){}
//MouseMotionListener
	public void mouseMoved(MouseEvent e){
		mx = e.getX();
		my = e.getY();
		repaint();
	}

}
