/*
 * Checks, under Robolectric, that a GET to a host in the reserved .invalid domain, which never
 * resolves, lets UnknownHostException out of Rest.requestGet as it is; a normal return fails the
 * test.
 */
package ru.dorrilor.server;

import static org.junit.Assert.*;

import java.net.UnknownHostException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomHttpClientTest {

	@Test
	public void unknownHostReachesTheCallerAsItIs() throws Exception {
		try {
			Rest.requestGet("http://news.invalid/rest/version");
			fail();
		} catch (UnknownHostException e) {
			// AsyncSynchronization and NewsListActivity tell the user about the address by this type
		}
	}
}
