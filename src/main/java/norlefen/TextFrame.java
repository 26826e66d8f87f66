/*
 * A window holding one text area, so text can be shown, edited and read back through setText and
 * getText.
 */
package norlefen;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TextFrame extends Frame{
	private TextArea textarea;
	TextFrame(String title){
		super(title);
		textarea = new TextArea();
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent evt){
				// Closing disposes the window.
				dispose();
			}
		});
		add(textarea,BorderLayout.CENTER);
		pack();
	}
	String getText(){
		return textarea.getText();
	}
	void setText(String text){
		textarea.setText(text);
	}
}
