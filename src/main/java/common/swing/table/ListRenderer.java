package common.swing.table;

import common.Utils;

import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a list cell as its items joined with ", ".
 */
public class ListRenderer extends DefaultTableCellRenderer
{
	@Override
	protected void setValue(Object value)
	{
		super.setValue(value instanceof List ? Utils.mkString((List<?>) value, ", ") : value);
	}
}
