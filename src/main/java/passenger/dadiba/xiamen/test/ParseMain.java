package passenger.dadiba.xiamen.test;

import java.util.List;

/**
 * 本类描述：仅用于测试
 */
public class ParseMain {

	public static void main(String[] args) {
		try {

			// 默认使用sax, 解析20000次
			String type = "sax";
			int times = 20000;

			// Optional args are the parser type and the repeat count; only "sax" creates a parser,
			// and any other type is reported and parses nothing.
			if (args.length > 0) {
				type = args[0];
			}
			if (args.length > 1) {
				times = Integer.parseInt(args[1]);
			}

			long start = System.currentTimeMillis();
			MachineParser parser = null;
			if ("sax".equalsIgnoreCase(type)) {
				parser = new JDKSaxParser();

			} else {
				System.out.println("Unknown parser type \"" + type + "\", only \"sax\" is supported.");
				return;
			}
			List<Group> gs = null;
			// Only the last pass keeps its result. The timing covers every pass plus printing, and
			// 0 or fewer passes prints nothing.
			for (int i = 0; i < times; i++) {
				if (i == times - 1) {
					gs = parser.getGroupList("appGroups.xml");
				} else {
					parser.getGroupList("appGroups.xml");
				}
			}
			if (gs != null) {
				for (Group g : gs) {
					System.out.println(g);
				}
			}
			long end = System.currentTimeMillis();

			System.out.println("Exceute parse \"" + times + "\" times. " + "and spent \"" + (end - start)
					+ "\" milliseconds.");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
