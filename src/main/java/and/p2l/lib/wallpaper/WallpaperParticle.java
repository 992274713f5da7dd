/*
 * Models one glowing circle of a live wallpaper that rises, sways sideways and grows toward a
 * random maximum size. Its speed, scale, maximum radius and blur come from the shared
 * WallpaperSettings. reset places it again at a random spot, update moves and grows it for one
 * frame, isOffscreen tells when it has left the view and draw paints it. The `dirty` flag is
 * public and cleared on every reset.
 */
package and.p2l.lib.wallpaper;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class WallpaperParticle {

	private float x;
	private float y;
	private float radius;
	private float maxRadius;
	public boolean dirty = false;
	private Paint paint = new Paint();

	private static int randomInt(int min, int max) {
		// Result lies in [min, max): for example randomInt(0, 21) yields 0 to 20. When max equals
		// min, the double modulo gives NaN, the cast turns it into 0, and min is returned.
		return ((int) (Math.ceil(Math.random() * 1000000) % (max - min))) + min;
	}

	private int tick;
	private double amplitude;
	private double frequency;
	private double phase;

	private CustomWallpaperService.WallpaperSettings service;

	WallpaperParticle(CustomWallpaperService.WallpaperSettings service, int width, int height) {
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		this.service = service;
		reset(true, width, height);
	}

	public void reset(boolean randomY, int width, int height) {
		// The blur size uses the radius from before this reset; on construction radius is still 0,
		// giving a blur radius of 1.
		if (service.isBlur()) {
			paint.setMaskFilter(new BlurMaskFilter((radius / 4) + 1,
					BlurMaskFilter.Blur.NORMAL));
		} else {
			paint.setMaskFilter(null);
		}
		if (randomY) {
			// With randomY false, y lands within 10 pixels of the bottom edge: randomInt(0, 21) -
			// 10 gives -10 to +10 around height.
			y = randomInt(0, height);
		} else {
			y = randomInt(0, 21) - 10 + height;
		}
		x = randomInt(0, width);
		radius = 1;
		maxRadius = randomInt(3, service.getMaxRadius());
		paint.setAlpha(randomInt(100, 250));

		dirty = false;
		tick = 0;
		amplitude = Math.random() * 3;
		frequency = Math.random() * 2;
		phase = Math.random() - 0.5;
	}

	public void update(int elapsed) {
		// Rise speed grows with log(radius), so at radius 1 the particle does not rise at all
		// until it has grown; at radius e it rises speed/scale per frame.
		double delta = service.getSpeed() / service.getScale() * Math.log(radius);
		y -= delta;

		// Sideways sway is a sine of the accumulated tick scaled by a random amplitude, plus a
		// constant drift `phase` between -0.5 and 0.5.
		x += Math.sin(delta * tick++ * frequency) * amplitude
				+ phase;

		if (radius < maxRadius) {
			// Growth slows as radius grows and as elapsed time rises. Example: maxRadius 8,
			// elapsed 16, speed 4 at radius 1 gives 8 / (4 * 1) = 2, so radius becomes 3; the
			// clamp keeps it from passing maxRadius.
			radius += ((float) maxRadius) / ((((float) elapsed / service.getSpeed()) * radius));
			if (radius > maxRadius) {
				radius = maxRadius;
			}
		}
	}

	public boolean isOffscreen(int width, int height) {
		// Each edge test includes the radius, and the top allows 20 extra pixels above the view
		// before the particle counts as gone.
		return (y + radius <= -20) || (y - radius >= height) || (x + radius <= 0) || (x - radius >= width);
	}

	public void draw(Canvas c) {
		c.drawCircle(x, y, radius, paint);
	}

}
