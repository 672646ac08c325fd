package passenger.dadiba.xiamen.test;

import java.util.List;

/**
 * 本类描述：接口定义：从XML文件中获取Group信息
 */

public interface MachineParser {

	/**
	 * 返回List<Group>形式的XML文件的解析内容
	 * 
	 * @param xmlFile
	 *            Xml文件的路径
	 * @return 解析得到的Group列表
	 */
	public List<Group> getGroupList(String xmlFile) throws Exception;
}
