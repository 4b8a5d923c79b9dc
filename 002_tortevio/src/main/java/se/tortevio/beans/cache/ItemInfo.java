package se.tortevio.beans.cache;

/**
 * One labelled field of an item, sorted by order and then by column name.
 */
public class ItemInfo implements Comparable {

	private String columnName = null;
	private String columnValue = null;
	private String editable = null;
	private String applicationResourceLabel = null;
	private String formattedPrice = null;
	private Integer order = null;
	
	/**
	 * Crreates a data object for each row with following values 
	 * @param columnName, fieldName from DB
	 * @param columnValue, fieldValue from DB
	 * @param editable
	 * @param applicationResourceLabel column label from DB resource file
	 */
	public ItemInfo(String columnName, String columnValue, 
			String editable,String applicationResourceLabel,Integer order) {
		super();
		
		setColumnName(columnName);
		setColumnValue(columnValue);
		// Any non-null value other than "false" (any case) counts as editable, e.g. "true", "1" or
		// "". Null and "FALSE" give "NO".
		if(editable!=null && !editable.equalsIgnoreCase("false")){
		setEditable("YES");
		}else{
			setEditable("NO");
		}
		setApplicationResourceLabel(applicationResourceLabel);
		setOrder(order);
	}

	/**
	 * Getter for ColumnName
	 * 
	 * @return ColumnName
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * Set value for column name
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * getter for ColumnValue
	 * 
	 * @return
	 */
	public String getColumnValue() {
		return columnValue;
	}

	/**
	 * Set value for column value
	 */
	public void setColumnValue(String columnValue) {
		this.columnValue = columnValue;
	}

	/**
	 * Getter for editable true or false
	 * 
	 * @return
	 */
	public String getEditable() {
		return editable;
	}

	/**
	 * set value for editable field
	 */
	public void setEditable(String editable) {
		this.editable = editable;
	}

	/**
	 * getter for get the Application Resource Label
	 * 
	 * @return
	 */
	public String getApplicationResourceLabel() {
		return applicationResourceLabel;
	}

	/**
	 * Set the Application Resource Label
	 */
	public void setApplicationResourceLabel(String applicationResourceLabel) {
		this.applicationResourceLabel = applicationResourceLabel;
	}

	/**
	 * getter for formatted price
	 * 
	 * @return
	 */
	public String getFormattedPrice() {
		return formattedPrice;
	}

	/**
	 * setter for price
	 */
	public void setFormattedPrice(String value) {
		this.formattedPrice = value;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	/**
	 * Check if its a price or not
	 * 
	 * @return, true if price, otherwise false
	 */
	public boolean isPrice() {
		// An item counts as a price only once setFormattedPrice has been given a non-null value.
		// The constructor never sets one.
		return formattedPrice != null;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) {		
		
		// Both order values must be non-null, or this throws NullPointerException. On equal order,
		// column name decides, and both names must be non-null too.
		if(((ItemInfo)o).order.equals(order))
			return -((ItemInfo)o).columnName.compareTo(this.columnName);
		
		// Negating the reversed comparison gives ascending order. For example, order 1 sorts
		// before order 3.
		return -((ItemInfo)o).order.compareTo(this.order);
	}
	
	
}
