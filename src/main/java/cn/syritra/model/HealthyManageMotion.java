/*
 * Groups one latest-reading object per measure: distance, weight with height, blood pressure with
 * two values, and a shared value type used for both blood sugar and heart rate. Every value, each
 * reading's date included, is kept as a string, so callers parse numbers and times themselves and
 * must check each member for null before reading it.
 */
package cn.syritra.model;

/**
 * 健康管理数据：最近一次的运动、体重、血压、血糖和心率。inputDate 为毫秒数的字符串，没有数据时各值为 null
 */
public class HealthyManageMotion {

	private DistanceItem distance;
	private WeightItem weight;
	private BloodPressureItem bloodPressure;
	/**
	 * Blood sugar and heart rate share ValueItem, since each is a single value with a date.
	 */
	private ValueItem bloodSugar;
	private ValueItem heartRate;

	public DistanceItem getDistance() {
		return distance;
	}
	public void setDistance(DistanceItem distance) {
		this.distance = distance;
	}
	public WeightItem getWeight() {
		return weight;
	}
	public void setWeight(WeightItem weight) {
		this.weight = weight;
	}
	public BloodPressureItem getBloodPressure() {
		return bloodPressure;
	}
	public void setBloodPressure(BloodPressureItem bloodPressure) {
		this.bloodPressure = bloodPressure;
	}
	public ValueItem getBloodSugar() {
		return bloodSugar;
	}
	public void setBloodSugar(ValueItem bloodSugar) {
		this.bloodSugar = bloodSugar;
	}
	public ValueItem getHeartRate() {
		return heartRate;
	}
	public void setHeartRate(ValueItem heartRate) {
		this.heartRate = heartRate;
	}

	/**
	 * 运动距离，单位 km
	 */
	public static class DistanceItem {
		/**
		 * Each nested reading type carries its own inputDate, so each measure has its own date.
		 */
		private String inputDate;
		private String distance;

		public String getInputDate() {
			return inputDate;
		}
		public void setInputDate(String inputDate) {
			this.inputDate = inputDate;
		}
		public String getDistance() {
			return distance;
		}
		public void setDistance(String distance) {
			this.distance = distance;
		}
	}

	/**
	 * 身高 cm，体重 kg
	 */
	public static class WeightItem {
		private String inputDate;
		/**
		 * Height is kept beside weight in the same reading.
		 */
		private String height;
		private String weight;

		public String getInputDate() {
			return inputDate;
		}
		public void setInputDate(String inputDate) {
			this.inputDate = inputDate;
		}
		public String getHeight() {
			return height;
		}
		public void setHeight(String height) {
			this.height = height;
		}
		public String getWeight() {
			return weight;
		}
		public void setWeight(String weight) {
			this.weight = weight;
		}
	}

	/**
	 * 收缩压 sbp，舒张压 dbp，单位 mmHg
	 */
	public static class BloodPressureItem {
		private String inputDate;
		/**
		 * Both pressures belong to one reading and share its inputDate.
		 */
		private String sbp;
		private String dbp;

		public String getInputDate() {
			return inputDate;
		}
		public void setInputDate(String inputDate) {
			this.inputDate = inputDate;
		}
		public String getSbp() {
			return sbp;
		}
		public void setSbp(String sbp) {
			this.sbp = sbp;
		}
		public String getDbp() {
			return dbp;
		}
		public void setDbp(String dbp) {
			this.dbp = dbp;
		}
	}

	/**
	 * 血糖或心率
	 */
	public static class ValueItem {
		private String inputDate;
		/**
		 * Read as blood sugar or heart rate depending on which field of the outer object holds it.
		 */
		private String value;

		public String getInputDate() {
			return inputDate;
		}
		public void setInputDate(String inputDate) {
			this.inputDate = inputDate;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}
}
