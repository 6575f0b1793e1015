/*
 * Reads life cycles from OMCacheProvider and converts a LifeCycle to XML text and back, through
 * one lazily created shared instance. getXmlText writes a LifeCyle root holding name, tag,
 * description and startState, then one bound element per Bound, then one transitionVO element per
 * route with its transitionVOEvent children nested inside. setLCValueFormDoc walks the same child
 * element names of a dom4j Element it is given and rebuilds startState, bounds and routes. The two
 * methods therefore have to agree on every element name. parseArrayToList is a separate
 * array-to-list copy.
 */
package com.taltatro.server.omd.common;

import com.taltatro.corba.omd.lcm.Bound;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.LifeCycleService;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.corba.omd.lcm.TransitionVOEvent;
import com.taltatro.server.base.utility.OmdHelper;
import com.taltatro.server.cache.OMCacheProvider;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class LifeCycleHelper {

    private static LifeCycleService lifeCycleService = null;
    private static LifeCycleHelper instance = null;
    
    /**
     * Creates the instance on the first call and returns the stored one on every later call, with
     * no locking.
     */
    public static LifeCycleHelper getInstance() {
        if (instance == null) {
            instance = new LifeCycleHelper();
        }
        return instance;
    }
    
    public  LifeCycle[] getLifeCyles() {

        return OMCacheProvider.getLifeCycles();
    }

    /**
     * Looks the name up in the cache; what comes back for an unknown name depends on
     * OMCacheProvider.
     */
    public  LifeCycle getLifeCycleByName(String name) {

        return OMCacheProvider.getLifeCycle(name);
    }
    
    /**
     * Copies the entries in array order, so an empty array gives an empty list; a null array
     * throws NullPointerException when value.length is read.
     */
    public List<String> parseArrayToList(String[] value){
      
        List<String> list = new ArrayList<String>(value.length);

        for (String string : value) {
            list.add(string);
        }
        return list;
        
    }
    
    /**
     * Element names here must match the ones setLCValueFormDoc reads, or a round trip loses data.
     * Name, tag and description are escaped; other values are appended as they are. A null String
     * field is written as the text "null". This
     * reads back as the string "null", not as null. Bounds and routes must not be null, or the
     * for-each loops throw.
     */
    public String getXmlText(LifeCycle lc) {
        // setLCValueFormDoc reads only the children of the element it is handed and never checks
        // this root name.
        StringBuilder stb = new StringBuilder("<LifeCyle>");
        
        stb.append(new StringBuilder("<name>").append(OmdHelper.escapeXml(lc.name)).append("</name>").toString());
        stb.append(new StringBuilder("<tag>").append(OmdHelper.escapeXml(lc.tag)).append("</tag>").toString());
        stb.append(new StringBuilder("<description>").append(OmdHelper.escapeXml(lc.description)).append("</description>").toString());
        stb.append(new StringBuilder("<startState>").append(lc.startState).append("</startState>").toString());
        
        // Each Bound becomes one bound element in array order, and the reader rebuilds the array
        // in document order, so the order survives a round trip.
        for(Bound b: lc.bounds) {
            stb.append("<bound>");
            
            stb.append(new StringBuilder("<name>").append(b.name).append("</name>").toString());
            stb.append(new StringBuilder("<cellx>").append(b.cellx).append("</cellx>").toString());
            stb.append(new StringBuilder("<celly>").append(b.celly).append("</celly>").toString());
            stb.append(new StringBuilder("<cellw>").append(b.cellw).append("</cellw>").toString());
            stb.append(new StringBuilder("<cellh>").append(b.cellh).append("</cellh>").toString());
            stb.append(new StringBuilder("<cellicon>").append(b.cellicon).append("</cellicon>").toString());
            
            stb.append("</bound>");
        }
        
        for(TransitionVO t: lc.routes) {
            stb.append("<transitionVO>");
            
            stb.append(new StringBuilder("<source>").append(t.source).append("</source>").toString());
            stb.append(new StringBuilder("<destination>").append(t.destination).append("</destination>").toString());
            stb.append(new StringBuilder("<connect>").append(t.connect).append("</connect>").toString());
         
            // Events are nested inside their own transitionVO, which lets the reader attach each
            // event to the right route.
            for(TransitionVOEvent te:t.transitionVOEvents) {
                stb.append("<transitionVOEvent>");
                
                stb.append(new StringBuilder("<id>").append(te.id).append("</id>").toString());
                stb.append(new StringBuilder("<name>").append(te.name).append("</name>").toString());
              
                stb.append("</transitionVOEvent>");
            }
            
            
            stb.append("</transitionVO>");
        }
        
        stb.append("</LifeCyle>");
        
        return stb.toString();

    }
    
    /**
     * Sets only startState, bounds and routes; name, tag and description keep whatever values lc
     * already holds.
     */
    public void setLCValueFormDoc(LifeCycle lc,Element element) {
        String value;
        value = element.elementText("startState");
        // A missing startState child makes elementText return null, which is stored as "" so the
        // field is never null.
        lc.startState = (value == null) ? "" : value;
        
        
        // elements("bound") returns only direct children with that name; with none, the loop is
        // skipped and bounds becomes an empty array.
        List<Element> bElements = element.elements("bound");
        List<Bound> bs = new ArrayList<Bound>();
        for(Element bElement: bElements) {
            
            Bound b  = new Bound();
            
            value = bElement.elementText("name");
            b.name = (value == null) ? "" : value;
            
            value = bElement.elementText("cellx");
            b.cellx = (value == null) ? "" : value;
            
            value = bElement.elementText("celly");
            b.celly = (value == null) ? "" : value;
            
            value = bElement.elementText("cellw");
            b.cellw = (value == null) ? "" : value;
            
            value = bElement.elementText("cellh");
            b.cellh = (value == null) ? "" : value;
            
            value = bElement.elementText("cellicon");
            b.cellicon = (value == null) ? "" : value;
          
            bs.add(b);
        } 
        // Replaces the whole bounds array, so bounds already on lc are dropped rather than merged.
        lc.bounds = bs.toArray(new Bound[0]);
        
        List<Element> tElements = element.elements("transitionVO");
        
        List<TransitionVO> ts = new ArrayList<TransitionVO>();
        for(Element tElement:tElements) {
            TransitionVO t  = new TransitionVO();
            
            value = tElement.elementText("source");
            t.source = (value == null) ? "" : value;
            
            value = tElement.elementText("destination");
            t.destination = (value == null) ? "" : value;
            
            value = tElement.elementText("connect");
            t.connect = (value == null) ? "" : value;
            
            List<Element> teElements = tElement.elements("transitionVOEvent");
            List<TransitionVOEvent> tes = new ArrayList<TransitionVOEvent>();
            for(Element teElement:teElements) {
                
                TransitionVOEvent te = new TransitionVOEvent();
                
                value = teElement.elementText("id");
                // Unlike the other fields, id and name are not defaulted, so a missing child
                // leaves them null.
                te.id = value;
                
                value = teElement.elementText("name");
                te.name = value;
                
                tes.add(te);
            }
            t.transitionVOEvents = tes.toArray(new TransitionVOEvent[0]);
            
            ts.add(t);
        }
        
        // Replaces routes completely; with no transitionVO children it becomes an empty array.
        lc.routes = ts.toArray(new TransitionVO[0]);
        
    }
}
