import com.lanbelor.xds.codes.mapping.CodeMapper;
import com.lanbelor.xds.codes.mapping.GlobalCodeMapper;
import com.lanbelor.xds.codes.mapping.ProxyCodeMapper;
import com.lanbelor.xds.codes.mapping.SCFGCodeMapper;

/**
 * Prints the value of one item of a code map: CodeLookup <Global|Proxy|SCFG> <map> <item>
 */
public class CodeLookup {

	public static void main(String[] args) throws Exception {
		CodeMapper mapper = switch (args[0]) {
			case "Proxy" -> ProxyCodeMapper.getCodeMapper();
			case "SCFG" -> SCFGCodeMapper.getCodeMapper();
			default -> GlobalCodeMapper.getCodeMapper();
		};
		System.out.println(mapper.getCodeMapNotNull(args[1]).getNotNull(args[2]));
	}
}
