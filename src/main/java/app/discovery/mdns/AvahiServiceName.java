/*
 * Represents one avahi service name of the form sid:uuid:hash:sequence. compile builds such a name
 * from its parts, and parse splits a name back into its parts. parse returns an object only when
 * all four parts are present and MdnsUtil accepts the sequence, and it keeps the original string
 * as the full name. Each object also carries a completed flag and a resolve state that other code
 * updates.
 */
package app.discovery.mdns;

import com.amazon.whisperlink.util.DeviceLog;
import com.amazon.whisperlink.util.StringUtil;

/**
 * {@link app.discovery.mdns.AvahiServiceName} holds service name information regarding avahi.
 * <br/>
 * Device service name follows the pattern: (sid:uuid:hash:sequence)
 * <br/>
 * sid:service id, uuid:device uuid,
 * <br/>
 * hash:the hash segment of the service name.
 * <br/>
 * sequence:the sequence number of the service name
 *
 */

public class AvahiServiceName {
    // Avahi service name related data
    private String sid;
    private String uuid;
    private String hash;
    private int sequence;
    private String fullName;
    private boolean completed;
    /**
     * Defaults to COMPLETED independently of the completed flag, which starts false.
     */
    private ResolveState state = ResolveState.COMPLETED;

    public enum ResolveState {
        COMPLETED,NEED_RESOLVE,NEED_CONNECT
    }

    private AvahiServiceName(String sid, String uuid, String hash, int sequence, String fullName){
        this.sid = sid;
        this.uuid = uuid;
        this.hash = hash;
        this.sequence = sequence;
        this.fullName = fullName;
    }

    /**
     * Returns null, after a debug log, when any part is empty or MdnsUtil rejects the sequence.
     * Otherwise it joins the parts with colons, so ("svc", "u1", "h", 2) gives "svc:u1:h:2" if 2
     * is a valid sequence.
     */
    public static String compile(String sid, String uuid, String hash, int sequence){
        if(StringUtil.isEmpty(sid) || StringUtil.isEmpty(hash)
                || StringUtil.isEmpty(uuid) || ! MdnsUtil.isValidSequence(sequence)){
            DeviceLog.debug("AndroidMdnsRecord", "Fail to compile avahi service name using:" + sid + "," + uuid + "," + hash + "," + sequence);
            return null;
        }
        return new StringBuffer().append(sid).append(":")
                    .append(uuid).append(":")
                    .append(hash).append(":")
                    .append(sequence).toString();
    }

    public static AvahiServiceName parse(String sName){
        if(StringUtil.isEmpty(sName)){
            throw new IllegalArgumentException("Invalid avahi service name="+sName);
        }
        // Parts must not contain ':' themselves. String.split drops trailing empty pieces, so
        // "a:b:c:" yields three segments and returns null rather than an empty sequence.
        String[] segs = sName.split(":");
        if(segs != null && segs.length == 4){
            String verStr = segs[3];
            // Stays -1 when the last segment is not an integer, and isValidSequence(-1) then
            // decides the outcome.
            int version = -1;
            try{
                version = Integer.parseInt(verStr);
            }catch(NumberFormatException e){
                DeviceLog.error("AndroidMdnsRecord", "Fail to parse version str=" + verStr);
            }
            String sid = segs[0];
            String uuid = segs[1];
            String hash = segs[2];
            if(StringUtil.isEmpty(sid) || StringUtil.isEmpty(uuid)
                    || StringUtil.isEmpty(hash)  || ! MdnsUtil.isValidSequence(version)){
                return null;
            }
            // fullName keeps the input string as given, so "s:u:h:007" has sequence 7 but a full
            // name that still ends in 007, unlike what compile would produce.
            return new AvahiServiceName(sid, uuid, hash, version, sName);
        }
        return null;
    }

    public synchronized String getFullName() {
        return fullName;
    }

    public synchronized String getHash() {
        return hash;
    }

    public ResolveState getState() {
        return state;
    }

    public synchronized int getSequence() {
        return sequence;
    }

    public synchronized String getSid() {
        return sid;
    }

    public synchronized String getUuid() {
        return uuid;
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    public synchronized void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setState(ResolveState state) {
        this.state = state;
    }

    @Override
    public synchronized String toString() {
        return "avahi service name="+fullName+" sid="+sid+" uuid="+uuid+" hash="+hash+" sequence="+sequence+" completed="+completed;
    }
}
