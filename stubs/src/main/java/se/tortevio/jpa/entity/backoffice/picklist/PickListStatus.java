// Stand-in for the ESL server's pick list states.
package se.tortevio.jpa.entity.backoffice.picklist;

public enum PickListStatus {
    NEW, IN_PROGRESS, FINISHED
}
