/* Backend stand-in (see BackendStub): the item, match and cd-key lists. */
package stubs.server;

class ListEndpoints
{
	static void register(BackendStub s) {
	}
}
