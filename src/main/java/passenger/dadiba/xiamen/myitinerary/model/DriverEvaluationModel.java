/*
 * Plain holder for one evaluation: a float level, a description and a creation time string, with
 * no checks on any value.
 */
package passenger.dadiba.xiamen.myitinerary.model;

public class DriverEvaluationModel {
	float  evaluationLvl;//评价级别
	String evaluationDesc;//评价描述
	String createTime;//评价时间

	public float getEvaluationLvl() {
		return evaluationLvl;
	}
	
	public void setEvaluationLvl(float evaluationLvl) {
		this.evaluationLvl = evaluationLvl;
	}

	public String getEvaluationDesc() {
		return evaluationDesc;
	}
	
	public void setEvaluationDesc(String evaluationDesc) {
		this.evaluationDesc = evaluationDesc;
	}
	
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
