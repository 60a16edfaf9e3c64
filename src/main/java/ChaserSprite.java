/*
 * A homing pickup that moves toward a point 20 pixels above the player and draws itself with a
 * blinking image on each update call. Catching it deactivates it, marks caught, grants an item and
 * MP scaled by the player's speed at spawn, and starts the game's rage effect. After that, update
 * returns immediately and nothing more is drawn.
 */
import javax.microedition.lcdui.Graphics;

final class ChaserSprite
{
	private int x;
	private int y;
	private int velocityX, velocityY;
	private boolean active;
	private boolean blink = false;
	private int ticks = 0;
	public boolean caught;

	private int speed = 0;

	public ChaserSprite(int x, int y)
	{
		ticks = 0;
		this.active = true;
		this.x = x;
		this.y = y;
		
		// The player's speed is captured once here and raises the MP gained on catch.
		int d1 = GameCanvas.player.speed;
		this.speed = d1;
	}

	public final void update()
	{
		if (!this.active)
		{
			return;
		}

		this.ticks++;

		// rise for a short while, pause, then home in on the player
		if (ticks < 20)
		{
			// Moves up 4 pixels per tick for the first 19 ticks; ticks 20 to 25 leave it in place.
			this.y -= (1 << 2);
		}
		else if (ticks > 25)
		{
			int[] vel = {
					0, 0
			};

			int d1 = 9;
			int d2 = 9;

			int xa = this.x;
			int ya = this.y;

			int xb = GameCanvas.player.x;
			int yb = GameCanvas.player.y - 20;

			// The axis with the larger distance gets a step of 9 and the other a proportional
			// share: 100 right and 50 up gives 9 and -(50*9/100) = -4. When both distances are
			// equal, both axes step 9.
			if (Math.abs(xa - xb) > Math.abs(ya - yb))
			{
				if (xb < xa)
				{
					vel[0] = -1 * d1;
				}
				else
					vel[0] = d1;

				if (yb < ya)
				{
					vel[1] = -1 * (Math.abs(ya - yb) * d1 / Math.abs(xa - xb));
				}
				else
					vel[1] = Math.abs(ya - yb) * d1 / Math.abs(xa - xb);

			}
			else if (Math.abs(xa - xb) < Math.abs(ya - yb))
			{
				if (yb < ya)
				{
					vel[1] = -1 * d1;
				}
				else
					vel[1] = d1;

				if (xb < xa)
				{
					vel[0] = -1 * (Math.abs(xa - xb) * d1 / Math.abs(ya - yb));
				}
				else
					vel[0] = Math.abs(xa - xb) * d1 / Math.abs(ya - yb);
			}
			else
			{
				if (yb < ya)
				{
					vel[1] = -1 * d2;
				}
				else
					vel[1] = d2;

				if (xb < xa)
				{
					vel[0] = -1 * d2;
				}
				else
					vel[0] = d2;
			}

			// Shifting left 2 then halving doubles each step, so 9 becomes 18 pixels per tick.
			vel[0] = (vel[0] << 2) / 2;
			vel[1] = (vel[1] << 2) / 2;

			this.velocityX = vel[0];
			this.velocityY = vel[1];

			this.x += velocityX;
			this.y += velocityY;

			xa = this.x;
			ya = this.y;

			xb = GameCanvas.player.x;
			yb = GameCanvas.player.y - 20;

			// Caught when within 10 pixels of the target on both axes.
			boolean col = xa + 10 >= xb && xa - 10 <= xb && ya + 10 >= yb && ya - 10 <= yb;
			if (col)
			{
				if ((xa + 10 >= xb && ya + 10 >= yb) ? true : (xa + 10 >= xb && ya - 10 <= yb))
				{
					this.active = false;
					caught = true;
					GameCanvas.player.addItem(10, 1);

					int d = 10;

					// Integer division: speed 30 gives 10 + 20/5 = 14 MP gained.
					d = (int) (d + ((this.speed - d) / 5));

					GameCanvas.player.applyStatChange("MP", -1, d, false);
					PlayerCharacter.addFloatText("T\u1ee9c Gi\u1eadn", d + "", "Lam");

					GameCanvas.rageEffectActive = true;
					GameCanvas.rageEffectTicks = 0;

				}
			}
		}

		// Toggling on each call alternates the two images every frame; world positions become
		// screen positions by subtracting the camera.
		this.blink = !this.blink;
		if (this.blink)
		{
			GameCanvas.graphics.drawImage(GameCanvas.chaserImage, this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, Graphics.HCENTER | Graphics.VCENTER);
		}
		else
			GameCanvas.graphics.drawImage(GameCanvas.chaserImageBlink, this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, Graphics.HCENTER | Graphics.VCENTER);
	}
}
