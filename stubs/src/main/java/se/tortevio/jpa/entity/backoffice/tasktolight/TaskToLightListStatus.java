// Stand-in for the ESL server's task-to-light states, of a list and of each item on it.
package se.tortevio.jpa.entity.backoffice.tasktolight;

public enum TaskToLightListStatus {
    NEW, IN_PROGRESS, FINISHED
}
