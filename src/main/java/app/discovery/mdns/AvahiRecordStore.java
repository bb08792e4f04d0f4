/*
 * Keeps known avahi service names in a map keyed by full name. Every operation is synchronized on
 * the store, so lookups and updates from several threads do not interleave.
 */
package app.discovery.mdns;

import com.amazon.whisperlink.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * This component is used to store AvahiServiceName
 *
 */
public class AvahiRecordStore {
    private Map<String,AvahiServiceName> records = new HashMap<String, AvahiServiceName>();

    public synchronized void add(AvahiServiceName record){
        // A record with the same full name replaces the earlier one.
        records.put(record.getFullName(), record);
    }

    public synchronized void clear(){
        records.clear();
    }

    public synchronized AvahiServiceName findMatch(AvahiServiceName input){
        if(input == null) return null;
        return findBySidAndUuid(input.getSid(), input.getUuid());
    }

    public synchronized AvahiServiceName get(String name){
        return records.get(name);
    }

    /**
     * Linear scan. It returns null for an empty sid or uuid, and when several records share both,
     * it returns whichever one the HashMap iterates first.
     */
    public synchronized AvahiServiceName findBySidAndUuid(String sid, String uuid){
        AvahiServiceName match = null;
        if(StringUtil.isEmpty(uuid) || StringUtil.isEmpty(sid)) return match;
        for(AvahiServiceName e : records.values()){
            if(uuid.equals(e.getUuid()) && sid.equals(e.getSid())){
                match = e;
                break;
            }
        }
        return match;
    }

    public synchronized void replace(AvahiServiceName oldRecord, AvahiServiceName newRecord){
        // Removing by the old full name first means a renamed record, for example one with a new
        // sequence, does not leave its old entry behind.
        records.remove(oldRecord.getFullName());
        records.put(newRecord.getFullName(),  newRecord);
    }
}
