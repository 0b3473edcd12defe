/*
 * Declares a PIM list of contacts that creates new Contact items, imports copies of existing ones
 * and removes them.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList
{
	Contact createContact();

	Contact importContact(Contact contact);

	void removeContact(Contact contact) throws PIMException;
}
