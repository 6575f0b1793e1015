/*
 * Runs the handler classes listed under POST_EVENT_KEY in the server context variables, separated
 * by semicolons, and passes each the same ServiceParams. Before running them it blanks the first
 * session extension attribute that starts with serverPostEvent=.
 */
package com.taltatro.server.bof.event;

import java.lang.reflect.Method;

import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.bof.server.ServiceParams;
import com.taltatro.server.mw.ServerContextVariable;

/**
 *
 * 描述：ServerPostEvent <p>
 *
 */
public class ServerPostEvent implements IServerEvent {
	private static ServerPostEvent instance = null;

	public static ServerPostEvent getInstance() {
		if (instance == null) {
			instance = new ServerPostEvent();
		}
		return instance;
	}


	@Override
	public void doAction(ServiceParams serviceParams) throws Exception {
		String className = ServerContextVariable.getVariablebyKey(POST_EVENT_KEY);
		if(className!=null && className.length()>0){

			VCIInvocationInfo vci = HibernateSessionFactory.getVciSessionInfo();
			String[] extAttribs = vci.extAttribs;
			for (int i = 0; i < extAttribs.length; i++) {
				if(extAttribs[i] != null && extAttribs[i].indexOf(POST_EVENT_KEY + "=") ==0){
					extAttribs[i] = "";
					vci.extAttribs = extAttribs;
					break;
				}
			}

			String[] classNamesArray = className.split(EVENT_SEP);
			for (String name : classNamesArray) {
				// Handlers run in list order, each as a new instance from its no-argument
				// constructor, and the first failure stops the rest. With "a.X;;b.Y", the empty
				// middle name makes Class.forName fail after X has run.
				Class<?> clazz = Class.forName(name);
				Object obj = clazz.newInstance();
				System.out.println("触发后置事件：" + clazz.getSimpleName() + "!");
				Method doActionMothod = clazz.getDeclaredMethod("doAction", ServiceParams.class);
				doActionMothod.invoke(obj, serviceParams);
			}
		}

	}
}
