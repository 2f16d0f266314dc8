/*
 * Models a variable made of named fields, each held in a field object, with an optional
 * ComplexCollection of rows that shares those same field objects. The static factories build one
 * either directly or from a factory named by id, and for a collection they store the initial field
 * values as its first row. The static set helpers fill fields by position or by name on a variable
 * looked up in a session. clone copies the field names, transparency flag and either the current
 * values or every collection row into a new variable.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.variablefactory.IComplexVariableFactory;
import com.jaltatia.sce.runtime.variablefactory.VariableFactoryController;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableTypeException;

import java.util.HashMap;

/**
 * Complex variable implementation class
 * 
 *
 */
public class ComplexVariable  implements IVariable,IComplexVariable {
	/**
	 * Null means a plain variable; isCollection depends only on this being set.
	 */
	ICollection collection = null;
	String[] fieldNames;
	IVariableField[] fields;
	String name;
	/**
	 * Stored for the runtime through allowsTransparency; nothing else in this class reads it.
	 */
	boolean transparent=false;

	// protected
	protected ComplexVariable()
	{
	}

	/**
	 * Each field starts as an empty string.
	 */
	ComplexVariable(String name,String[] fieldNames)
	{
		this.name = name;
		this.fieldNames =fieldNames;
		this.fields = new IVariableField[fieldNames.length];
		for(int i=0;i<fields.length;i++)
		{
			fields[i] = new VariableField("");
		}
	}

	// constructor
	ComplexVariable(String name,String[] fieldNames,String[] values)
	{
		// Values are paired with fields by position, so values needs at least as many entries as
		// fieldNames.
		this.name = name;
		this.fieldNames =fieldNames;
		this.fields = new IVariableField[fieldNames.length];
		for(int i=0;i<fields.length;i++)
		{
			fields[i] = new VariableField(values[i]);
		}
	}

	public void setCollection(ICollection collection)
	{
		this.collection = collection;
	}

	/**
	 * Replaces any existing collection with a new, empty one built over this variable's own
	 * fields.
	 */
	public ICollection addCollection()
	{
		collection = new ComplexCollection(getComplexVariable(),getName());
		return collection;
	}

	public void removeCollection()
	{
		collection=null;
	}



	/**
	 * This is used to create a complex variable
	 * 
	 * @param name Complex variable name
	 * @param fields Array of field names
	 * @param values  Corresponding values for each field
	 * @param factoryId The assigned variable factory
	 * @param session  The runtime session
	 * @param isCollection Whether the variable is a collection
	 * @param transparencyAllowed Whether the variable allows transparency
	 * @return An instance of a complex variable
	 */
	public static IVariable createComplexVariable(String name,String[] fields,String[] values,String factoryId,com.jaltatia.sce.runtimecommon.SCESession session,boolean isCollection,boolean transparencyAllowed)
	{
		IVariable var=null;
		IComplexVariableFactory factory=null;
		// Without a factory id the variable is built here; otherwise the named factory builds it.
		if(factoryId==null)
		{
			var = new ComplexVariable(name,fields,values);
		}
		else
		{
			try{
				if(session.isDDTraceEnabled())
				{
					session.getTraceOutput().writeln(1,"Creating variable [" + name + "] from factory [" + factoryId + "]");
				}
				factory = VariableFactoryController.getComplexInstance(factoryId);

			}catch(Exception e)
			{
				// Factory lookup failures are reported through the session, together with the id.
				session.throwRTException("Unable to get instance of " + factoryId);
			}
			var = factory.createVariable(name,fields,values,session);
		}
		// The append stores the initial field values as the first row and makes it current.
		if(isCollection == true)
		{
			ICollection collection = var.addCollection();
			collection.append();
		}
		var.setTransparency(transparencyAllowed);
		return var;
	}

	/**
	 * This is used to create a complex variable
	 * 
	 * @param name Complex variable name
	 * @param fields Array of field names
	 * @param factoryId The assigned variable factory
	 * @param session  The runtime session
	 * @param isCollection Whether the variable is a collection
	 * @param transparencyAllowed Whether the variable allows transparency
	 * @return An instance of a complex variable
	 */
	public static IVariable createComplexVariable(String name,String[] fields,String factoryId,com.jaltatia.sce.runtimecommon.SCESession session,boolean isCollection,boolean transparencyAllowed)
	{
		IVariable var=null;
		IComplexVariableFactory factory=null;
		// Same as the overload above, but every field starts empty.
		if(factoryId==null)
		{
			var = new ComplexVariable(name,fields);
		}
		else
		{
			try{
				if(session.isDDTraceEnabled())
				{
					session.getTraceOutput().writeln(1,"Creating variable [" + name + "] from factory [" + factoryId + "]");
				}
				factory = VariableFactoryController.getComplexInstance(factoryId);

			}catch(Exception e)
			{
				session.throwRTException("Unable to get instance of " + factoryId);
			}
			var = factory.createVariable(name,fields,session);
		}
		// The first row holds empty strings, or whatever values the factory set.
		if(isCollection == true)
		{
			ICollection collection = var.addCollection();
			collection.append();
		}
		var.setTransparency(transparencyAllowed);
		return var;
	}

	public ICollection getCollection() throws VariableTypeException
	{
		return collection;
	}
	public IComplexVariable getComplexVariable() throws VariableTypeException
	{
		return this;
	}
	public IVariableField getSimpleVariable() throws VariableTypeException
	{
		throw new VariableTypeException("Variable ["+name+"] is complex cannot convert to simple");
	}
	public boolean isCollection()
	{
		return(collection != null);
	}
	public boolean isComplexVariable()
	{
		return true;
	}
	public boolean isSimpleVariable()
	{
		return false;
	}
	public IVariableField getField(String fieldName)
	{
		for(int i=0;i<fieldNames.length;i++)
		{
			// Matching ignores case, so "Name" finds a field declared "NAME"; null means no field
			// matches.
			if(fieldName.equalsIgnoreCase(fieldNames[i].toLowerCase()))
			{
				return fields[i];
			}
		}
		// nothing found
		return null;
	}
	public String[] getFieldNames()
	{
		return fieldNames;
	}
	public IVariableField[] getFields()
	{
		return fields;
	}
	public String getName()
	{
		return name;
	}



	public static void set(SCESession mySession,String varName, Object[] object)
	{
		IVariable var = mySession.getVariable(varName);
		if(var.isComplexVariable())
		{
			IComplexVariable complex = var.getComplexVariable();
			IVariableField[] fields = complex.getFields();
			// The array must have exactly one value per field, in the order of getFields.
			if(fields.length !=object.length)
			{
				throw new VariableTypeException("["+varName+"] Number of variable fields does not match the number of values");
			}
			for(int i=0;i< fields.length;i++)
			{
				fields[i].setValue(object[i]);
			}
		}
		else
		{
			throw new VariableTypeException("Variable ["+varName+"] is simple cannot set as complex variable");
		}
	}

	public static void set(SCESession mySession,String varName, HashMap<String,Object> values)
	{
		IVariable var = mySession.getVariable(varName);
		if(var.isComplexVariable())
		{
			IComplexVariable complex = var.getComplexVariable();
			java.util.Collection<String> keys = values.keySet();
			// Keys are set one at a time, so an unknown key raises the exception after some other
			// keys may already have been written, in the map's iteration order.
			for(String key : keys)
			{
				Object o = values.get(key);
				IVariableField field = complex.getField(key);
				if(field !=null)
				{
					field.setValue(o);
				}
				else
				{
				   throw new VariableTypeException("field ["+key+"] is not a member of  ["+varName+"]");
				}
			}
		}
		else
		{
			throw new VariableTypeException("Variable ["+varName+"] is simple cannot set as complex variable");
		}
	}

	/**
	 * Also disposes the collection, whose rows are cleared.
	 */
	public void dispose()
	{
		fieldNames = null;
		fields = null;
		name = null;
		if(collection != null)
		{
			collection.dispose();
		}

	}

	public boolean allowsTransparency()
	{
		return transparent;
	}

	public void setTransparency(boolean value)
	{
		transparent = value;
	}

	/**
	 * Builds the copy without a factory and without a collection, then fills it. The source is
	 * looked up in the session by this variable's name.
	 */
	public IVariable clone(SCESession session, String newName)
	{
		IVariable cloneVariable = null;
		 String[] variableFields = this.getFieldNames ();
		 String cloneName = this.getName ();

		 if (newName != null) cloneName = newName;

		 cloneVariable = createComplexVariable (cloneName, variableFields, null, session, false, this.transparent);
		 IVariable sourceVar = session.getVariable (this.getName());

		 IVariableField[] sourceFields = sourceVar.getComplexVariable ().getFields ();
		 IVariable destVar = cloneVariable;
		 IVariableField[] destFields = destVar.getComplexVariable ().getFields ();
		 // For collections, each source row is loaded by next(), copied into the new variable's
		 // fields and snapshotted by append(), so rows keep their order.
		 if (sourceVar.isCollection ())
		 {
			ICollection sourceCollection = sourceVar.getCollection ();
			destVar.addCollection ();
			ICollection destCollection = destVar.getCollection ();
			sourceCollection.reset ();
			destCollection.reset ();

			while (sourceCollection.hasMore ())
			{
			     sourceCollection.next ();
		     	 for (int i = 0; i < sourceFields.length; i++)
	           	 {
			           destFields[i].setValue ((Object) sourceFields[i].getObjectValue ());
		         }
			     destCollection.append ();
	      	}
		    // Both cursors end before the first row; the fields still hold the last row copied.
		    sourceCollection.reset ();
		    destCollection.reset ();
	 	   }
		   else
		   {
			// A plain variable only copies its current field values.
			for (int i = 0; i < sourceFields.length; i++)
			  {
			      destFields[i].setValue ((Object) sourceFields[i].getObjectValue ());
			  }
		   }
		   return cloneVariable;
	}



}
