// Stand-in for the ESL server's refusal to make a merchandising list when no changed item fits.
package se.tortevio.jpa.entity.backoffice.merchandising;

public class NoItemsHasChangedException extends Exception {
}
