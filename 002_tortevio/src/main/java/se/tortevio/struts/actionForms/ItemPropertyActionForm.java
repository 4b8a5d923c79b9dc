package se.tortevio.struts.actionForms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * A Struts form bean for template and property layout fields. Nearly every value is a String, so
 * numbers such as startX, width or fontSize arrive unparsed and converting them is left to the
 * caller.
 */
public class ItemPropertyActionForm extends ActionForm {

	private String templateName;
	
	private String templateID;
	
	private String templateDesc;
	
	private String size;
	
	private boolean invertTemplate;
	
	private String propertyName;
	
	/**
	 * The bean property names keep the spelling "tempalteHeight" and "tempalteWidth". Request
	 * fields and page references must use that spelling to bind.
	 */
	private String tempalteHeight;

	private String tempalteWidth;
	
	private String propertyType;
	
	private String itemProperty;

	private String seqNo;
	
	private String startX;
	
	private String startY;
	
	private String width;
	
	private String height;
	
	private String layoutParameter;
	
	private String textFont;
	
	private String alignment;
	
	private String verticalAlignment;
	
	private String staticText;

	private String numOfCharacters;
	
	private String eslFont;
	
	private String staticImage;

	private String fontName;
	
	private String fontSize;
	
	private String border;
	
	private String barcode;
	
	private String humanReadable;
	
	private String fontStyle;
	
	private String imageName;
	
	private String itemID;
	
	private String name;
	
	private String type;
	
	/**
	 * Browsers omit unchecked checkboxes, so Struts sets none of these booleans for them. This
	 * form has no reset, so a value set true stays true while the instance is reused.
	 */
	private boolean generateCheckDigit = false;
	
	private boolean update = false;
	
	private boolean bold = false;
	
	private boolean italic = false;
	
	private boolean underline = false;
	
	private boolean reverse = false;
	
	/**
	 * The option lists start as null, and their getters return null rather than an empty list
	 * until they are set.
	 */
	private String[] fontNames = null;
	
	private ArrayList borders = null;  

	private ArrayList imagelist = null;
	
	/**
	 * The field name is capitalized, but the bean property exposed by its getter and setter is
	 * "allBarcodes".
	 */
	private ArrayList AllBarcodes = null;
	
	private String scalingParameter;
	
	private String degreeOfRotation;
	
	private boolean strikeThrough=false;
	
	/**
	 * wordwrap and selectWordwrap are separate properties. Setting one never changes the other.
	 */
	private String wordwrap;
	
	private boolean selectWordwrap=false;
	
	private ArrayList rotationValues = null;
	
	private boolean backgroundTransparent = false;

	/**
	 * @return the backgroundTransparent
	 */
	public boolean getBackgroundTransparent() {
		return backgroundTransparent;
	}

	/**
	 * @param backgroundTransparent the backgroundTransparent to set
	 */
	public void setBackgroundTransparent(boolean backgroundTransparent) {
		this.backgroundTransparent = backgroundTransparent;
	}

	/**
	 * @return the textFont
	 */
	public String getTextFont() {
		return textFont;
	}

	/**
	 * @param textFont the textFont to set
	 */
	public void setTextFont(String textFont) {
		this.textFont = textFont;
	}
	
	/**
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * @return the itemProperty
	 */
	public String getItemProperty() {
		return itemProperty;
	}

	/**
	 * @param itemProperty the itemProperty to set
	 */
	public void setItemProperty(String itemProperty) {
		this.itemProperty = itemProperty;
	}

	/**
	 * @return the layoutParameter
	 */
	public String getLayoutParameter() {
		return layoutParameter;
	}

	/**
	 * @param layoutParameter the layoutParameter to set
	 */
	public void setLayoutParameter(String layoutParameter) {
		this.layoutParameter = layoutParameter;
	}

	/**
	 * @return the seqNo
	 */
	public String getSeqNo() {
		return seqNo;
	}

	/**
	 * @param seqNo the seqNo to set
	 */
	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	/**
	 * @return the startX
	 */
	public String getStartX() {
		return startX;
	}

	/**
	 * @param startX the startX to set
	 */
	public void setStartX(String startX) {
		this.startX = startX;
	}

	/**
	 * @return the startY
	 */
	public String getStartY() {
		return startY;
	}

	/**
	 * @param startY the startY to set
	 */
	public void setStartY(String startY) {
		this.startY = startY;
	}

	/**
	 * @return the update
	 */
	public boolean isUpdate() {
		return update;
	}

	/**
	 * @param update the update to set
	 */
	public void setUpdate(boolean update) {
		this.update = update;
	}

	/**
	 * @return the width
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * @return the propertyName
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * @param propertyName the propertyName to set
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	/**
	 * @return the propertyType
	 */
	public String getPropertyType() {
		return propertyType;
	}

	/**
	 * @param propertyType the propertyType to set
	 */
	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	/**
	 * @return the staticText
	 */
	public String getStaticText() {
		return staticText;
	}

	/**
	 * @param staticText the staticText to set
	 */
	public void setStaticText(String staticText) {
		this.staticText = staticText;
	}

	/**
	 * @return the eslFont
	 */
	public String getEslFont() {
		return eslFont;
	}

	/**
	 * @param eslFont the eslFont to set
	 */
	public void setEslFont(String eslFont) {
		this.eslFont = eslFont;
	}

	/**
	 * @return the numOfCharacters
	 */
	public String getNumOfCharacters() {
		return numOfCharacters;
	}

	/**
	 * @param numOfCharacters the numOfCharacters to set
	 */
	public void setNumOfCharacters(String numOfCharacters) {
		this.numOfCharacters = numOfCharacters;
	}

	/**
	 * @return the staticImage
	 */
	public String getStaticImage() {
		return staticImage;
	}

	/**
	 * @param staticImage the staticImage to set
	 */
	public void setStaticImage(String staticImage) {
		this.staticImage = staticImage;
	}

	/**
	 * @return the tempalteHeight
	 */
	public String getTempalteHeight() {
		return tempalteHeight;
	}

	/**
	 * @param tempalteHeight the tempalteHeight to set
	 */
	public void setTempalteHeight(String tempalteHeight) {
		this.tempalteHeight = tempalteHeight;
	}

	/**
	 * @return the tempalteWidth
	 */
	public String getTempalteWidth() {
		return tempalteWidth;
	}

	/**
	 * @param tempalteWidth the tempalteWidth to set
	 */
	public void setTempalteWidth(String tempalteWidth) {
		this.tempalteWidth = tempalteWidth;
	}

	/**
	 * @return the imagelist
	 */
	public ArrayList getImagelist() {
		// The list is stored and returned as given. Changes made through the caller's reference
		// show up in the form.
		return imagelist;
	}

	/**
	 * @param imagelist the imagelist to set
	 */
	public void setImagelist(ArrayList imagelist) {
		this.imagelist = imagelist;
	}

	/**
	 * @return the scalingParameter
	 */
	public String getScalingParameter() {
		return scalingParameter;
	}

	/**
	 * @param scalingParameter the scalingParameter to set
	 */
	public void setScalingParameter(String scalingParameter) {
		this.scalingParameter = scalingParameter;
	}

	/**
	 * @return the bold
	 */
	public boolean isBold() {
		return bold;
	}

	/**
	 * @param bold the bold to set
	 */
	public void setBold(boolean bold) {
		this.bold = bold;
	}

	/**
	 * @return the italic
	 */
	public boolean isItalic() {
		return italic;
	}

	/**
	 * @param italic the italic to set
	 */
	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	/**
	 * @return the underline
	 */
	public boolean isUnderline() {
		return underline;
	}

	/**
	 * @param underline the underline to set
	 */
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	/**
	 * @return the border
	 */
	public String getBorder() {
		return border;
	}

	/**
	 * @param border the border to set
	 */
	public void setBorder(String border) {
		this.border = border;
	}

	/**
	 * @return the fontName
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * @param fontName the fontName to set
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * @return the fontSize
	 */
	public String getFontSize() {
		return fontSize;
	}

	/**
	 * @param fontSize the fontSize to set
	 */
	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * @return the barcode
	 */
	public String getBarcode() {
		return barcode;
	}

	/**
	 * @param barcode the barcode to set
	 */
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	/**
	 * @return the humanReadable
	 */
	public String getHumanReadable() {
		return humanReadable;
	}

	/**
	 * @param humanReadable the humanReadable to set
	 */
	public void setHumanReadable(String humanReadable) {
		this.humanReadable = humanReadable;
	}

	/**
	 * @return the generateCheckDigit
	 */
	public boolean isGenerateCheckDigit() {
		return generateCheckDigit;
	}

	/**
	 * @param generateCheckDigit the generateCheckDigit to set
	 */
	public void setGenerateCheckDigit(boolean generateCheckDigit) {
		this.generateCheckDigit = generateCheckDigit;
	}

	/**
	 * @return the reverse
	 */
	public boolean isReverse() {
		return reverse;
	}

	/**
	 * @param reverse the reverse to set
	 */
	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	/**
	 * @return the borders
	 */
	public ArrayList getBorders() {
		return borders;
	}

	/**
	 * @param borders the borders to set
	 */
	public void setBorders(ArrayList borders) {
		this.borders = borders;
	}

	/**
	 * @return the fontNames
	 */
	public String[] getFontNames() {
		return fontNames;
	}

	/**
	 * @param fontNames the fontNames to set
	 */
	public void setFontNames(String[] fontNames) {
		this.fontNames = fontNames;
	}

	/**
	 * @return the fontStyle
	 */
	public String getFontStyle() {
		return fontStyle;
	}

	/**
	 * @param fontStyle the fontStyle to set
	 */
	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}

	/**
	 * @return the allBarcodes
	 */
	public ArrayList getAllBarcodes() {
		return AllBarcodes;
	}

	/**
	 * @param allBarcodes the allBarcodes to set
	 */
	public void setAllBarcodes(ArrayList allBarcodes) {
		AllBarcodes = allBarcodes;
	}

	/**
	 * @return the imageName
	 */
	public String getImageName() {
		return imageName;
	}

	/**
	 * @param imageName the imageName to set
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * @return the itemID
	 */
	public String getItemID() {
		return itemID;
	}

	/**
	 * @param itemID the itemID to set
	 */
	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	/**
	 * @return the templateName
	 */
	public String getTemplateName() {
		return templateName;
	}

	/**
	 * @param templateName the templateName to set
	 */
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	/**
	 * @return the templateID
	 */
	public String getTemplateID() {
		return templateID;
	}

	/**
	 * @param templateID the templateID to set
	 */
	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}

	/**
	 * @return the templateDesc
	 */
	public String getTemplateDesc() {
		return templateDesc;
	}

	/**
	 * @param templateDesc the templateDesc to set
	 */
	public void setTemplateDesc(String templateDesc) {
		this.templateDesc = templateDesc;
	}

	/**
	 * @return the size
	 */
	public String getSize() {
		return size;
	}

	/**
	 * @param size the size to set
	 */
	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * @return the degreeOfRotation
	 */
	public String getDegreeOfRotation() {
		// The chosen rotation is kept as a String, separate from the rotationValues option list.
		return degreeOfRotation;
	}

	/**
	 * @param degreeOfRotation the degreeOfRotation to set
	 */
	public void setDegreeOfRotation(String degreeOfRotation) {
		this.degreeOfRotation = degreeOfRotation;
	}

	/**
	 * @return the strikeThrough
	 */
	public boolean isStrikeThrough() {
		return strikeThrough;
	}

	/**
	 * @param strikeThrough the strikeThrough to set
	 */
	public void setStrikeThrough(boolean strikeThrough) {
		this.strikeThrough = strikeThrough;
	}
	
	/**
	 * @return the wordwrap
	 */
	public String getWordwrap() {
		return wordwrap;
	}

	/**
	 * @param wordwrap the wordwrap to set
	 */
	public void setWordwrap(String wordwrap) {
		this.wordwrap = wordwrap;
	}
	

	/**
	 * @return the selectWordwrap
	 */
	public boolean isSelectWordwrap() {
		return selectWordwrap;
	}

	/**
	 * @param selectWordwrap the selectWordwrap to set
	 */
	public void setSelectWordwrap(boolean selectWordwrap) {
		this.selectWordwrap = selectWordwrap;
	}

	/**
	 * @return the rotationValues
	 */
	public ArrayList getRotationValues() {
		return rotationValues;
	}

	/**
	 * @param rotationValues the rotationValues to set
	 */
	public void setRotationValues(ArrayList rotationValues) {
		this.rotationValues = rotationValues;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the verticalAlignment
	 */
	public String getVerticalAlignment() {
		return verticalAlignment;
	}

	/**
	 * @param verticalAlignment the verticalAlignment to set
	 */
	public void setVerticalAlignment(String verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	/**
	 * @return the alignment
	 */
	public String getAlignment() {
		return alignment;
	}

	/**
	 * @param alignment the alignment to set
	 */
	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	/**
	 * @return the invertTemplate
	 */
	public boolean isInvertTemplate() {
		return invertTemplate;
	}

	/**
	 * @param invertTemplate the invertTemplate to set
	 */
	public void setInvertTemplate(boolean invertTemplate) {
		this.invertTemplate = invertTemplate;
	}
	
}
