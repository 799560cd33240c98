/* Loopback stand-in for the IP-to-country lookup (AddressUtil.IP_COUNTRY_URL): answers any request
   with <country>CODE</country>, the code a test or a run sets (setCountry), or 404 when none is set. */
package loopback;

import java.io.IOException;

public class CountryServer extends LoopbackServer {
    private String country;

    public CountryServer() throws IOException {
        super();
    }

    public synchronized void setCountry(String country) {
        this.country = country;
    }

    @Override
    protected synchronized Reply answer(String method, String path, String query, byte[] body, String range) {
        if (country == null) {
            return new Reply(404, "");
        }
        return new Reply(200, "<root><country>" + country + "</country></root>");
    }
}
