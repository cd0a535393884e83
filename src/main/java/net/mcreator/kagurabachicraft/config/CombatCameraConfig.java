package net.mcreator.kagurabachicraft.config;

/**
 * Centralized configuration for the third-person combat camera.
 */
public final class CombatCameraConfig {

    // Base camera distance in blocks (normal combat)
    public static final double DEFAULT_CAMERA_DISTANCE = 4.5;
    /**
     * Distance limits are meant to bound the default of 4.5 blocks; keep MIN below DEFAULT and
     * DEFAULT below MAX.
     */
    public static final double MIN_CAMERA_DISTANCE = 2.0;
    public static final double MAX_CAMERA_DISTANCE = 8.0;
    
    // Shoulder offset (side-angled view)
    public static final double DEFAULT_SHOULDER_OFFSET_X = 0.8;  // Right side
    /**
     * Negative X puts the camera over the other shoulder; the range is symmetric around the
     * centre.
     */
    public static final double MIN_SHOULDER_OFFSET_X = -2.0;
    public static final double MAX_SHOULDER_OFFSET_X = 2.0;
    
    public static final double DEFAULT_SHOULDER_OFFSET_Y = 0.3;  // Slightly above center
    public static final double MIN_SHOULDER_OFFSET_Y = -1.0;
    public static final double MAX_SHOULDER_OFFSET_Y = 2.0;
    
    // FOV zoom during drawn state (1.0 = normal, <1.0 = zoom in, >1.0 = zoom out)
    public static final float DEFAULT_FOV_MODIFIER = 1.10f;
    /**
     * With the default 1.10 and a vanilla FOV of 70, the drawn state shows about 77 degrees.
     */
    public static final float MIN_FOV_MODIFIER = 0.80f;
    public static final float MAX_FOV_MODIFIER = 1.30f;
    
    // Smoothing and transitions
    public static final double CAMERA_SMOOTHNESS = 0.15; // Higher = less smooth, lower = very smooth
    public static final double TRANSITION_SPEED = 0.08;  // Speed of camera adjustment

    // Minimum distance to consider camera as "active" (to avoid micro-updates)
    public static final double MIN_ACTIVE_DISTANCE = 0.01;
    
    // Collision detection
    public static final boolean ENABLE_COLLISION_DETECTION = true;
    /**
     * With a 0.1 step, checking a 4.5 block distance takes about 45 samples.
     */
    public static final double COLLISION_CHECK_STEP = 0.1;  // Step size for collision check
    public static final double MIN_SAFE_DISTANCE = 0.5;     // Min distance from obstacles
    
    private CombatCameraConfig() {
    }
}
