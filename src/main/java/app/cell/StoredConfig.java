package app.cell;

import java.util.List;
import java.util.Map;

public final class StoredConfig {
    public byte[] body;
    public boolean enabled;
    public Map<String, List<String>> headers;
    public String version;
    public String name;
}
