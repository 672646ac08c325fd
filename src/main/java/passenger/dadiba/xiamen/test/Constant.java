/*
 * String constants for XML names: the root, group, groups and machine elements, the hostname, ip,
 * name and type fields, plus two type values, concrete and virtual.
 */
package passenger.dadiba.xiamen.test;

/**
 * 本类描述：Xml常量定义
 */

public class Constant {
	public static final  String ROOT = "root";
	public static final  String GROUP = "group";
	public static final  String GROUPS = "groups";
	public static final  String HOSTNAME = "hostname";
	public static final  String IP = "ip";

	public static final  String MACHINE = "machine";
	public static final  String NAME = "name";
	public static final  String TYPE = "type";

	public static final  String TYPE_CONCRETE = "concrete";
	public static final  String TYPE_VIRTUAL = "virtual";
}
