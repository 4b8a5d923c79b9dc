/*
 * Web-layer bean under an explicit bean name. It forwards paged listing by status, lookup by id
 * and removal by id straight to the backend task-to-light service, adding no logic of its own.
 */
package se.tortevio.web.service;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightList;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListStatus;

@Service("TaskToLightServiceWeb")
public class TaskToLightService {
  private static final Logger log = LogManager.getLogger(TaskToLightService.class);

  /**
   * Fully qualified because this class shares its simple name with the backend service type.
   */
  private final se.tortevio.tasktolight.TaskToLightService taskToLightService;

  @Autowired
  public TaskToLightService(se.tortevio.tasktolight.TaskToLightService taskToLightService) {
    this.taskToLightService = taskToLightService;
  }

  public Page<TaskToLightList> getTaskToLightLists(Pageable pageable, TaskToLightListStatus status) {
    return taskToLightService.getTaskToLightLists(pageable, status);
  }

  public TaskToLightList getTaskToLightList(Long id) {
    return taskToLightService.getTaskToLightList(id);
  }

  public void removeTaskToLightList(Long id) {
    taskToLightService.removeTaskToLightList(id);
  }

}
