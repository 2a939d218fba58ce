/*
 * Describes one kind of falling sprite and also serves as each falling copy. The private
 * constructor copies the Builder's settings; the package constructor reuses the template's builder
 * and adds its own random speed, size, angle and start position. FallingView calls draw on every
 * frame, which moves the copy down by its speed and sideways by the sine of its angle and sends it
 * back to the top once it leaves the area. All copies share one Random.
 */
package chance.program.liumin.bigchance.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * One kind of falling object for FallingView (the drawable, its speed, size and wind), built with
 * Builder. FallingView makes the copies that fall, each with its own place, speed, size and angle.
 */
public class FallObject {
    private static final Random random = new Random();

    private Drawable drawable;
    private int speed;
    private boolean randomSpeed;
    private int width;
    private int height;
    private boolean randomSize;
    private int wind;
    private boolean randomWind;
    private boolean windChanges;

    // the state of a copy
    private float x;
    private float y;
    private float copySpeed;
    private int copyWidth;
    private int copyHeight;
    /** Sideways angle in degrees, within -wind..wind. */
    private float angle;

    /**
     * Kept so that copies are built from the same settings as the template.
     */
    private final Builder builder;

    private FallObject(Builder builder) {
        this.builder = builder;
        drawable = builder.drawable;
        speed = builder.speed;
        randomSpeed = builder.randomSpeed;
        width = builder.width;
        height = builder.height;
        randomSize = builder.randomSize;
        wind = builder.wind;
        randomWind = builder.randomWind;
        windChanges = builder.windChanges;
    }

    /** A copy of template at a random place within maxX x maxY. */
    FallObject(FallObject template, int maxX, int maxY) {
        this(template.builder);
        // With randomSpeed the speed is scaled by 0.5 to 1.5, so speed 8 gives 4 to 12 pixels per
        // frame.
        copySpeed = randomSpeed ? speed * (0.5f + random.nextFloat()) : speed;
        // With randomSize the scale is 0.5 to 1, so a 30x30 size gives sides of 15 to 30 pixels.
        float scale = randomSize ? 0.5f + random.nextFloat() / 2 : 1;
        copyWidth = (int) (width * scale);
        copyHeight = (int) (height * scale);
        // A random angle lies anywhere in -wind..wind degrees; otherwise every copy drifts at
        // exactly wind degrees.
        angle = randomWind ? (random.nextFloat() * 2 - 1) * wind : wind;
        // Math.max(1, ...) keeps nextInt from throwing on a zero size; nextInt(1) then puts the
        // copy at 0.
        x = random.nextInt(Math.max(1, maxX));
        y = random.nextInt(Math.max(1, maxY));
    }

    /** Moves one frame and draws; a copy that leaves the bottom starts again at the top. */
    void draw(Canvas canvas, int maxX, int maxY) {
        if (windChanges) {
            // The angle wanders by up to 1 degree a frame and is clamped to -wind..wind, so with
            // wind 0 it stays 0.
            angle = Math.max(-wind, Math.min(wind, angle + (random.nextFloat() - 0.5f) * 2));
        }
        y += copySpeed;
        // The sideways step is speed times sin(angle): at 30 degrees and speed 10 the copy moves 5
        // px right per frame.
        x += (float) Math.sin(Math.toRadians(angle)) * copySpeed;
        // Leaving the bottom or either side puts the copy just above the top edge at a new random
        // x, keeping its speed, size and angle.
        if (y > maxY || x < -copyWidth || x > maxX) {
            y = -copyHeight;
            x = random.nextInt(Math.max(1, maxX));
        }
        drawable.setBounds((int) x, (int) y, (int) x + copyWidth, (int) y + copyHeight);
        drawable.draw(canvas);
    }

    public static class Builder {
        private Drawable drawable;
        /**
         * Pixels per frame when setSpeed is not called.
         */
        private int speed = 10;
        private boolean randomSpeed;
        private int width;
        private int height;
        private boolean randomSize;
        private int wind;
        private boolean randomWind;
        private boolean windChanges;

        public Builder(Drawable drawable) {
            this.drawable = drawable;
            // Size defaults to the drawable's intrinsic size, which is -1 for drawables that have
            // none, so setSize is needed for those.
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }

        public Builder setSpeed(int speed, boolean randomSpeed) {
            this.speed = speed;
            this.randomSpeed = randomSpeed;
            return this;
        }

        public Builder setSize(int width, int height, boolean randomSize) {
            this.width = width;
            this.height = height;
            this.randomSize = randomSize;
            return this;
        }

        /**
         * level is the largest sideways angle in degrees.
         */
        public Builder setWind(int level, boolean randomWind, boolean windChanges) {
            this.wind = level;
            this.randomWind = randomWind;
            this.windChanges = windChanges;
            return this;
        }

        public FallObject build() {
            return new FallObject(this);
        }
    }
}
