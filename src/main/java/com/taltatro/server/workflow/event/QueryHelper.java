/*
 * Empty placeholder class with no fields or methods.
 */
package com.taltatro.server.workflow.event;

public class QueryHelper {

}
