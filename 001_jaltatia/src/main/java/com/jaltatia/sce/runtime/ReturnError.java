/*
 * Generates a returnError action twice. generate writes it inline and adds this object to the
 * session's post-generation list. postGenerate then writes it again with the final flag set to
 * true. Both passes pass the same Throw and the same isLast value, so generate must run before
 * postGenerate.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IVariableField;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

@SuppressWarnings("serial")
public class ReturnError extends Action implements IPostGenerator {
	Throw throwItem;
	boolean isLast;
	private static final AtomicLong formCounter = new AtomicLong();
	/**
	 * Unique per instance: the current time in milliseconds followed by a process-wide counter.
	 * For example, time 1000 and counter 3 give Exit10003.
	 */
	String formName =  "Exit" + System.currentTimeMillis() + formCounter.incrementAndGet();
	
	public ReturnError(Throw throwItem, int count){
		super(count, null);
		this.throwItem = throwItem;		
	}
	
	public ReturnError(Throw throwItem, String countName){
		super(-1, countName);
		this.throwItem = throwItem;		
	}
	public void generate(IOutputGenerator generator) {
		IVariableField field = generator.getMySession().getVariableField("___sagecall");
		// isLast must be set before this object is registered, because postGenerate reuses it. A
		// missing ___sagecall field means the call stack is empty.
		if (field == null) //Check call stack. If empty
			isLast = true;  //Then its the last level
		else
			isLast = false;
		ArrayList<IPostGenerator> postItems = AppDocument.getPostGen(generator.getMySession());
		postItems.add(this);
		generator.returnErrorBegin(this, throwItem, isLast, false);
		generator.returnErrorEnd(this, throwItem, isLast, false);
	}


	public void postGenerate(IOutputGenerator generator) {	
		generator.returnErrorBegin(this, throwItem, isLast, true);
		generator.returnErrorEnd(this, throwItem, isLast, true);		
	}

	public Throw getThrowItem() {
		return throwItem;
	}

	public void setThrowItem(Throw throwItem) {
		this.throwItem = throwItem;
	}

	public String getFormName() {
		return formName;
	}

}
