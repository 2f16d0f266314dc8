/*
 * Keeps a list of value rows for a complex variable and moves a one-based cursor over them,
 * copying rows into and out of the variable's live field objects. The constructor keeps the
 * complex variable's own field array, so loading a row overwrites what that variable shows. Before
 * most cursor moves, the fields are written back into the row being left, so edits made through
 * the variable are kept. The static helpers look up a variable in a session and create its
 * collection on first use.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtime.tracking.Trackable;
import com.jaltatia.sce.runtimecommon.ICollection;
import com.jaltatia.sce.runtimecommon.IComplexVariable;
import com.jaltatia.sce.runtimecommon.IRuntimeSession;
import com.jaltatia.sce.runtimecommon.IVariable;
import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCESession;
import com.jaltatia.sce.runtimecommon.VariableTypeException;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Complex variable collection implementation class
 * 
 *
 */
public class ComplexCollection implements ICollection
{



	/**
	 * Cursor, one-based: when positive, row index-1 is the current row held in the fields. 0 means
	 * positioned before the first row, and -1 means never filled or cleared by removeAll.
	 */
	int index =-1;
	IVariableField[] fields;
	String[] fieldNames;
	java.util.ArrayList <Object[]> values = new java.util.ArrayList<Object[]>();
	String varName;
	int numFields;
	/**
	 * Zero-based row saved by mark(), or -1 when none.
	 */
	int mark = -1;


	/**
	 * The fields array is the complex variable's own array, not a copy, so setValue calls below
	 * change that variable directly.
	 */
	public ComplexCollection(IComplexVariable complex,String varName)
	{
		fieldNames = complex.getFieldNames();
		numFields = fieldNames.length;
		fields = complex.getFields();

		this.varName = varName;
	}

	/**
	 * True while a next() call still has a row at index to load; false after removeAll or before
	 * any append.
	 */
	public boolean hasMore()
	{
		return index < values.size() && index != -1;
	}

	/**
	 * Needs index of at least 2, because previous() loads row index-2.
	 */
	public boolean hasPrevious()
	{
		return index > 1;
	}

	public void next() throws IllegalStateException
	{
		try{
			if(values.size() <=0)
			{
				return;
			}
			// Store edits to the row being left before loading the new one.
			if(index>0)
			{
				Object[] val = values.get(index-1);
				for(int i=0;i< fields.length;i++)
				{
					val[i] = fields[i].getObjectValue();
				}
			}
			// Loads row index, then the increment makes it the current row index-1; with 3 rows
			// and index 0, successive calls load rows 0, 1 and 2 and leave index at 3.
			Object[] val = values.get(index);
			for(int i=0;i< val.length;i++)
			{
				fields[i].setValue(val[i]);
			}
			index ++;
		}catch(Exception e)
		{
		   StringBuffer sb = new StringBuffer();
		  Trackable.formatException(e, sb);
		  throw new java.lang.IllegalStateException(sb.toString());
		}

	}

	/**
	 * Mirror of next(): the write-back happens first, then the cursor steps back and row index-1
	 * is loaded into the fields.
	 */
	public void previous() throws IllegalStateException
	{
		try{
			if(values.size() <=0)
			{
				return;
			}
			if(index>0)
			{
				Object[] val = values.get(index-1);
				for(int i=0;i< fields.length;i++)
				{
					val[i] = fields[i].getObjectValue();
				}
			}
			index--;
			Object[] val = values.get(index-1);
			for(int i=0;i< val.length;i++)
			{
				fields[i].setValue(val[i]);
			}
		}catch(Exception e)
		{
			StringBuffer sb = new StringBuffer();
			Trackable.formatException(e, sb);
			throw new java.lang.IllegalStateException(sb.toString());
		}

	}

	/**
	 * Saves the current row's edits and puts the cursor before the first row; the fields keep
	 * their values until next() loads a row.
	 */
	public void reset()
	{
		if(index>0)
		{
			Object[] val = values.get(index-1);
			for(int i=0;i< fields.length;i++)
			{
				val[i] = fields[i].getObjectValue();
			}
		}
		index = 0;
	}

	public int size()
	{
		return values.size();
	}

	/**
	 * Snapshots the current field values as a new last row and makes it the current row.
	 */
	public void append()
	{
		Object[] fieldValues=new Object[numFields];
		for(int i=0;i<fieldValues.length;i++)
		{
			fieldValues[i]=fields[i].getObjectValue();
		}
		values.add(fieldValues);
		index=values.size(); // ready for next
	}

	/**
	 * Copies the named variable's field values both into a new row and into this collection's
	 * fields, so the fields match the new current row. The loop runs over the source's field
	 * count, so the source needs no more fields than numFields.
	 */
	public void append(String varName,IRuntimeSession mySession)
	{
		IVariable var = mySession.getVariable(varName);
		if(var.isComplexVariable())
		{
				IComplexVariable complex = var.getComplexVariable();
				IVariableField[] fields = complex.getFields();
				Object[] fieldValues=new Object[numFields];
				for(int i=0;i< fields.length;i++)
				{
					Object val = fields[i].getObjectValue();
					fieldValues[i]=val;
					this.fields[i].setValue(val);
				}
			values.add(fieldValues);
			index=values.size(); // ready for next
		}
		else
		{
			throw new VariableTypeException("Variable ["+varName.toString()+"] is simple cannot set as complex variable");
		}

	}

	/**
	 * Clears every row, blanks each field to an empty string and returns the cursor to the
	 * never-filled state.
	 */
	public void removeAll()
	{
		while(values.size() >0)
		{
			values.remove(0);
		}
		for(IVariableField field : fields)
		{
			field.setValue("");
		}
		index=-1;
	}

	public void delete()
	{
		if(values.size() <=0)
		{
			return;
		}
		else
		{
			// With 3 rows and index 3, row 2 is removed, index drops to 2 and row 1 is loaded;
			// with index 1, row 0 is removed and the old row 1 becomes row 0 and is loaded.
			values.remove(index-1);//zero based
			if(index > values.size())
			{
				index--;
			}

			// pull values
			if(index>0)
			{
				Object[] val = values.get(index-1);
				for(int i=0;i< val.length;i++)
				{
					fields[i].setValue(val[i]);
				}
			}
		}

	}

	// insert at position before current get
	public void insert(String varName,IRuntimeSession mySession)
	{
		// With no current row, the value goes to the end of the list instead.
		if(index <= 0)// empty
		{
			append(varName,mySession);
		}
		else
		{
			IVariable var = mySession.getVariable(varName);
			if(var.isComplexVariable())
			{
				IComplexVariable complex = var.getComplexVariable();
				IVariableField[] fields = complex.getFields();
				Object[] values=new Object[fields.length];
				for(int i=0;i< fields.length;i++)
				{
					values[i] =fields[i].getObjectValue();
				}
				insert(values);
		  	}
		  	else
		  	{
		  		throw new VariableTypeException("Variable ["+varName.toString()+"] is simple cannot insert into a complex variable");
		  	}
		}
 	}

	/**
	 * Sets the fields to the given values and adds them as a row at the current position, so the
	 * former current row moves one place later while index stays the same and now points at the
	 * new row.
	 */
	private void insert(Object[] object) {
		if(numFields!=object.length)
		{
			throw new VariableTypeException("Number of variable fields does not match the number of values");
		}
		Object[] fieldValues=new Object[numFields];
		for(int i=0;i < fieldValues.length;i++)
		{
			fieldValues[i]=object[i];
			fields[i].setValue(object[i]);
		}
		if(index <=0)// empty
		{
			// append() snapshots the fields just set above.
			append();
		}
		else
		{
			values.add(index-1,fieldValues);
		}
	}

	/**
	 * Stably sorts all rows by one field, found by exact, case-sensitive name, and then loads the
	 * first row with the cursor on it. Before that, reset() saves edits to the current row.
	 */
	public void sort(boolean descending,String fieldName,IRuntimeSession mySession)
	{
		IVariable destVar = mySession.getVariable(varName);
		IComplexVariable complex = destVar.getComplexVariable();
		if(complex == null)
		{
			mySession.throwRTException(  varName + " is not a complex variable");
		}
		int fieldIndex =-1;
		for(int i=0;i<fieldNames.length;i++)
		{
			if(fieldNames[i].equals(fieldName))
			{
				fieldIndex = i;
				break;
			}
		}
		if(fieldIndex == -1)
		{
			mySession.throwRTException( fieldName + " is not in complex variable " + varName);
		}

		reset();
		// make fields easy to access
		final boolean isDescending = descending;
		final int theIndex = fieldIndex;
		boolean doNumeric=true;

		// Numeric order is used only if every row's value in that field parses as a double; values
		// "10", "9", "2.5" give 2.5, 9, 10, but adding "abc" switches to string order "10", "2.5",
		// "9", "abc".
		Iterator<Object[]> it =values.iterator();
		while(it.hasNext())
		{
			Object[] item = it.next();
			try
			{
			  Double.parseDouble(item[theIndex].toString());
			}
			catch(Exception e)
			{
				doNumeric = false;
				break;
			}
		}
		// finally final boolean
		final boolean numericSort = doNumeric;

		Collections.sort(values, new Comparator<Object[]>()
			{
				// Descending order swaps the operands rather than negating the result.
				public int compare(Object[] o1, Object[] o2)
				{
					if(numericSort != true)
					{
					   if(isDescending)
					   {
						 return o2[theIndex].toString().compareTo(o1[theIndex].toString());
					   }
					   else
					   {
						  return o1[theIndex].toString().compareTo(o2[theIndex].toString());
					   }
					}
					else
					{
					   double i1=0;
					   double i2=0;
					   i1 = Double.parseDouble(o1[theIndex].toString());
					   i2 = Double.parseDouble(o2[theIndex].toString());
					   if(isDescending)
					   {
						   if(i2 > i1)
						   {
							   return 1;
						   }
						   else if(i2 == i1)
						   {
							   return 0;
						   }
						   else if(i2 < i1)
						   {
							   return -1;
						   }
					   }
					   else
					   {
						   if(i1 > i2)
						   {
							   return 1;
						   }
						   else if(i1 == i2)
						   {
							   return 0;
						   }
						   else if(i1 < i2)
						   {
							   return -1;
						   }
					   }
				    }
				    return 0;
				}

		});

		// finally populate the values to collection
		index=0;
		// Index was set to 0, so this loads row 0 and leaves index at 1.
		next();

	}

	/**
	 * Sets the variable's fields from the array through ComplexVariable.set, which requires one
	 * value per field, then snapshots them as a new last row. The collection is created on first
	 * use.
	 */
	public static void append(SCESession mySession,String varName, Object[] object)
	{
		IVariable var = mySession.getVariable(varName);
		if(var.isComplexVariable())
		{
			ICollection collection;
			if(var.isCollection()==false)
			{
				collection = var.addCollection();
			}
			else
			{
				collection = var.getCollection();
			}
			ComplexVariable.set(mySession,varName, object);
			collection.append();
		}
		else
		{
			throw new VariableTypeException("Variable ["+varName.toString()+"] is simple cannot append to a complex variable");
		}
	}

	public static void insert(SCESession mySession,String varName, Object[] object)
	{
		IVariable var = mySession.getVariable(varName);
		if(var.isComplexVariable())
		{
			ComplexCollection collection;
			if(var.isCollection()==false)
			{
				// The cast assumes the collection is a ComplexCollection, as
				// ComplexVariable.addCollection creates; the private insert is not part of
				// ICollection.
				collection=(ComplexCollection)var.addCollection();
			}
			else
			{
				collection=(ComplexCollection)var.getCollection();
			}
			collection.insert(object);
		}
		else
		{
			throw new VariableTypeException("Variable ["+varName.toString()+"] is simple cannot insert into a complex variable");
		}
	}

	/**
	 * Removes the collection's current row; a variable without a collection raises
	 * VariableTypeException.
	 */
	public static void delete(SCESession mySession, String varName)
	{
		IVariable var = mySession.getVariable(varName);
		if(var.isCollection()==false)
		{
			throw new VariableTypeException("Variable ["+varName.toString()+"] is not a collection");
		}
		ICollection collection = var.getCollection();
		collection.delete();
	}

	/**
	 * Drops all references, so the object must not be used afterwards.
	 */
	public void dispose()
	{
		fieldNames=null;
	    fields=null;
		values.clear();
		values=null;
		varName=null;
	}

	/**
	 * Records the current row as zero-based; at index 0 this records -1, meaning no row, and with
	 * index -1 the previous mark is kept.
	 */
	public int mark()
	{
		if(index!=-1)
		{
			mark=index-1;
		}
		return mark;
	}

	/**
	 * Saves edits to the current row, then returns to the marked row and reloads it, or moves
	 * before the first row when there is no mark.
	 */
	public void resetToMark()
	{
		if(index>0)
		{
			Object[] val = values.get(index-1);
			for(int i=0;i< fields.length;i++)
			{
				val[i] = fields[i].getObjectValue();
			}
		}
		if(mark!=-1)
		{
			index=mark;
			Object[] val = values.get(index);
			for(int i=0;i< val.length;i++)
			{
				fields[i].setValue(val[i]);
			}
			// Keeps the one-based rule, so the marked row becomes row index-1.
			index++;
		}
		else
		{
			index=0;
		}
	}

}
