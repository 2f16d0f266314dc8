package com.jaltatia.sce.runtimecommon;

/**
 * Copies parameters between two call frames when a module is entered or returns. Implementations pair the
 * parameters and use the copy helpers of this class.
 */
public abstract class CallCopyHandler
{
	/**
	 * @param callingParamInfo the caller side's parameter information
	 * @param calledParamInfo the called side's parameter information
	 * @param oldFrame the frame values are copied from
	 * @param newFrame the frame values are copied to
	 */
	public abstract void copyParams(Object callingParamInfo, Object calledParamInfo, CallFrame oldFrame,
		CallFrame newFrame);

	/**
	 * Sets a constant into a variable or one of its fields; nothing when the variable does not exist.
	 */
	protected void copyConstantToVariable(String value, IVariable destVar, VariableName destName)
	{
		if (destVar == null)
		{
			return;
		}
		IVariableField field = fieldOf(destVar, destName);
		if (field != null)
		{
			field.setValue(value);
		}
	}

	/**
	 * Copies a variable (with its collection and fields) or one field into another variable or field; nothing when
	 * either variable does not exist.
	 *
	 * @throws VariableTypeException when a whole variable is copied into one of another kind
	 */
	protected void copyRefToRef(IVariable sourceVar, VariableName sourceName, IVariable destVar, VariableName destName)
	{
		if (sourceVar == null || destVar == null)
		{
			return;
		}
		if (sourceName.getFieldName() != null || destName.getFieldName() != null)
		{
			IVariableField source = fieldOf(sourceVar, sourceName);
			IVariableField dest = fieldOf(destVar, destName);
			if (source != null && dest != null)
			{
				dest.setValue(source.getObjectValue());
			}
			return;
		}
		destVar.removeCollection();
		if (sourceVar.isCollection())
		{
			ICollection sourceCollection = sourceVar.getCollection();
			ICollection destCollection = destVar.addCollection();
			sourceCollection.reset();
			while (sourceCollection.hasMore())
			{
				sourceCollection.next();
				copyValue(sourceVar, destVar);
				destCollection.append();
			}
			sourceCollection.reset();
			destCollection.reset();
		}
		else
		{
			copyValue(sourceVar, destVar);
		}
	}

	private static void copyValue(IVariable sourceVar, IVariable destVar)
	{
		if (sourceVar.isComplexVariable())
		{
			IComplexVariable source = sourceVar.getComplexVariable();
			IComplexVariable dest = destVar.getComplexVariable();
			if (dest == null)
			{
				throw new VariableTypeException("Cannot copy complex variable [" + sourceVar.getName() + "] into ["
					+ destVar.getName() + "]");
			}
			for (String name : source.getFieldNames())
			{
				IVariableField field = dest.getField(name);
				if (field != null)
				{
					field.setValue(source.getField(name).getObjectValue());
				}
			}
		}
		else
		{
			destVar.getSimpleVariable().setValue(sourceVar.getSimpleVariable().getObjectValue());
		}
	}

	private static IVariableField fieldOf(IVariable var, VariableName name)
	{
		if (name.getFieldName() == null)
		{
			return var.getSimpleVariable();
		}
		IComplexVariable complex = var.getComplexVariable();
		return complex == null ? null : complex.getField(name.getFieldName());
	}
}
