package flow.pojo;

import java.io.Serializable;

/**
 * One value of an attribute category: the key that goes into the service map
 * and the alias that is spoken to the caller.
 */
public class AttributeValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String alias;

	public String getKey() {
		return key;
	}

	public String getAlias() {
		return alias;
	}

}
