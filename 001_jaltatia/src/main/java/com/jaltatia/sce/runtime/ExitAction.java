package com.jaltatia.sce.runtime;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <CODE>ExitAction</CODE> represents the instructions the IVR should follow upon completion
 * of the dialog in order to close the session.
 */
public class ExitAction extends Action implements IPostGenerator {

	/**
	 * Built once per instance. The millisecond time plus a per-JVM counter keeps names distinct
	 * even for two actions created in the same millisecond.
	 */
	String formName;

	private static final AtomicLong formSeq = new AtomicLong();

   /**
    * Constructor.
    * 
    * Create an ExitAction object with a given ID.
    * 
    * @param ID The id of this object.
    */
	public ExitAction(int ID) {
		super(ID, null);
		this.formName = "Exit" + System.currentTimeMillis() + "_" + formSeq.incrementAndGet();
	}

	public ExitAction(String idName) {
		super(-1, idName);
		this.formName = "Exit" + System.currentTimeMillis() + "_" + formSeq.incrementAndGet();
	}

	/**
	 * Registers this action in the session's post-generation list, so postGenerate later emits the
	 * same begin/end pair again with the flag set to true.
	 */
	public void generate(IOutputGenerator out) {
		ArrayList postGen = AppDocument.getPostGen(out.getMySession());
		postGen.add(this);
		out.exitActionBegin(this, false);
		out.exitActionEnd(this, false);
	}

	public void postGenerate(IOutputGenerator out) {
		out.exitActionBegin(this, true);
		out.exitActionEnd(this, true);
	}

	public String getFormName() {
		return this.formName;
	}
}
