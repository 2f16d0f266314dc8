package com.jaltatia.vp.admin.variables.runtime;

/**
 * Defines a set of constants that are used by the admin variable infrastructure.
 */
public interface IAdminVariableInfo {
	/**
	 * These element names must match the pagelet field XML exactly. ParameterMetaInfo matches
	 * children by these strings, and an element whose name differs is silently ignored.
	 */
	public static final String PAGELETBODY = "PageletBody";
	public static final String PAGELETFIELDS = "PageletFields";
	public static final String PAGELETFIELD = "PageletField";
	public static final String FIELD_ORDERID = "FieldOrderID";
	public static final String FIELD_NAME = "FieldName";
	public static final String FIELD_DISPLAYNAME = "FieldDisplayName";
	public final static String FIELD_TYPE = "FieldType";
	public static final String FIELD_VALIDATION = "FieldValidation";
	public static final String FIELD_DEFAULTVALUE = "FieldDefaultValue";
	public static final String FIELD_ACCESSLEVEL = "FieldAccessLevel";
	public static final String FIELD_DESCRIPTION = "FieldDescription";
	/**
	 * Names of the validation elements. ParameterMetaInfo does not compare against these; it reads
	 * whichever element comes first inside FieldValidation.
	 */
	public static final String VALIDATE_STRING = "StringValidation";
	public static final String VALIDATE_INTEGER = "IntegerMinMaxValidation";
	public static final String VALIDATE_FLOAT = "FloatMinMaxValidation";
	public static final String VALIDATE_DATE = "DateValidation";
	public static final String VALIDATE_TIME = "TimeValidation";
	public static final String VALIDATE_DATETIME = "DateTimeValidation";
	public static final String VALIDATE_FILE = "FileValidation";
	public static final String VALIDATE_LIST = "ListValidation";
	public static final String DATA_FOLDER_NAME = "/data";  //(product folder)\data
	public static final String ADMIN_VARINFO_FILENAME = "adminvarinfo.xml"; //file name for the parameter metadata
	public static final String MODULE_SEPARATOR = "."; //module name separator; e.g., < run module name = "call.main" ...>
	public static final String ELEM_MODULEREF = "moduleref"; //module reference keyword in ModuleTOC section	
	public static final String ATTR_NAME = "name"; //name attribute within a module tag
	public static final String PROJECT_MODULE = "project.module"; //project module name in TOC
	public static final String CONV_LEASE_VAR = "jaltatiaConversationLease";
}
