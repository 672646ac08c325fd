package passenger.dadiba.xiamen.model;

/**
 *
 * 小费信息
 */
public class TipModel
{
	public String tipId; //小费id   0    是
	public String tip;  //小费      2    是
	/**
	 * Starts false. tipId and tip are strings.
	 */
	public boolean choose;//选 择状态
}
