package flow.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An attribute category of the self service configuration (config/attributes.xml),
 * with the values a caller may choose from and the index of the chosen value.
 */
public class Attribute implements Serializable {
	private static final long serialVersionUID = 1L;

	private String category;
	private List<AttributeValue> values = new ArrayList<AttributeValue>();
	private int selectedIndex;

	public String getCategory() {
		return category;
	}

	public List<AttributeValue> getValues() {
		return values;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

}
