package com.taltatro.server.base.persistence.history;

/**
 * Binds EnumOperationType to OperationType by passing its class to the superclass constructor.
 */
public class OperationTypeEnum extends EnumOperationType<OperationType> {

	public OperationTypeEnum() {
		super(OperationType.class);
	}

}
