package com.renbedex.bulkDownloadTool.view;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * An on/off switch. A click by the user flips it and then calls customWhenSwitch; setActivated
 * only sets the state. A disabled switch ignores clicks.
 */
public class ToggleSwitch extends JComponent {
	private boolean activated = false;

	public ToggleSwitch() {
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (!isEnabled()) {
					return;
				}
				setActivated(!activated);
				customWhenSwitch(ToggleSwitch.this);
			}
		});
	}

	/**
	 * Runs after the user flipped the switch; subclasses override it.
	 */
	public void customWhenSwitch(ToggleSwitch toggleSwitch) {
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int width = getWidth();
		int height = getHeight();
		g2.setColor(!isEnabled() ? Color.LIGHT_GRAY : activated ? new Color(0, 120, 215) : Color.GRAY);
		g2.fillRoundRect(0, 0, width - 1, height - 1, height, height);
		g2.setColor(Color.WHITE);
		g2.fillOval(activated ? width - height + 1 : 2, 2, height - 4, height - 4);
		g2.dispose();
	}
}
