/*
 * Estimates energy from a MET value chosen by activity and speed, scaled by weight and duration.
 */
package cn.syritra.gps;

public class EnergyControler {
	private static final float mConstant = 1.05f;

	public static float Compute(SportsType type, float weight, float costTime, float speed) {
		float kcal;
		// Walk, Wrist and any other type fall to the default and use the walking formula.
		switch (type) {
			case Run:
				kcal = RunMETS(speed);
				break;
			case Ride:
				kcal = BikeMETS(speed);
				break;
			case Skiing:
				kcal = SkiingMETS(speed);
				break;
			case Skating:
				kcal = SkatingMETS(speed);
				break;
			default:
				kcal = WalkMETS(speed);
				break;
		}
		// For example, Run at speed 10 gives 1.053172 × 10 − 0.474576 = 10.057144 METs; with
		// weight 60 and costTime 1 the result is 1.05 × 60 × 10.057144 ≈ 633.6.
		kcal = mConstant * weight * costTime * kcal;
		return kcal;
	}

	private static float WalkMETS(float mVs) {
		return (float) (1.242742 * mVs - 2.000000);
	}

	private static float RunMETS(float mVs) {
		return (float) (1.053172 * mVs - 0.474576);
	}

	private static float HikingMETS(float mVs) {
		return 2.5f;
	}

	private static float BikeMETS(float mVs) {
		// Below 16 the value is a flat 4.0; at 20 it is 0.745645 × 20 − 8 ≈ 6.91.
		return mVs < 16 ? 4.0f : (float) (0.745645 * mVs - 8.000000);
	}

	private static float SwimmingMETS(float mVs) {
		return 8.0f;
	}

	private static float SkiingMETS(float mVs) {
		return (float) (3.818182 + 0.790836 * mVs);
	}
	
	private static float SkatingMETS(float mVs) {
		return mVs<=14.484096 ?5.5f:9.0f;
	}

	private static float BoatingMETS(float mVs) {
		return (float) (1.398085 * mVs - 1.500000);
	}

	private static float Others() {
		return 1.5f;
	}

}
