/*
 * Declares a Spring MVC contract of four HTTP OPTIONS handlers, one per path held in the
 * interface's string constants, so CORS preflight requests to those paths reach a controller. Each
 * method maps OPTIONS on one constant path and returns a bodiless ResponseEntity. The Swagger
 * annotations group all four under "CORS" in the generated OpenAPI document with a documented 200
 * response. An implementing controller must build the actual response.
 */
package org.melrovex.history.api.rest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/*
 * Contains the OPTIONS endpoints for cors (CORS is just needed for External API endpoints)
 */
@Validated
@Tag(name = "CORS", description = "the CORS API")
public interface CorsApi {

  /** All the paths needed for options requests to External API */
  String PATH_ISSUE_COUNT_HISTORY_OPTIONS = "/issue-count-history";
  /**
   * Interface fields are implicitly public static final, which lets the mapping annotations below
   * use them as compile-time constants; editing one moves both the served URL and its documented
   * path.
   */
  String PATH_MEASURES_HISTORY_OPTIONS = "/measures-history";
  String PATH_PROJECT_ISSUE_COUNTS_OPTIONS = "/project-issue-counts";
  String PATH_PROJECT_MEASURES_OPTIONS = "/project-measures";

  /**
   * Each operationId must stay distinct across the OpenAPI document, since generated clients use
   * it as the method name.
   */
  @Operation(
      operationId = "issueCountHistoryOptions",
      summary = "CORS support",
      description = "CORS support (Only needed for External API)",
      tags = {"CORS"},
      responses = {@ApiResponse(responseCode = "200", description = "Default response for CORS method")})
  @RequestMapping(
      method = RequestMethod.OPTIONS,
      value = PATH_ISSUE_COUNT_HISTORY_OPTIONS
      )
  ResponseEntity<Void> issueCountHistoryOptions();

  /**
   * Same shape as the handler above, bound to the measures-history path.
   */
  @Operation(
      operationId = "measuresHistoryOptions",
      summary = "CORS support",
      description = "CORS support (Only needed for External API)",
      tags = {"CORS"},
      responses = {@ApiResponse(responseCode = "200", description = "Default response for CORS method")})
  @RequestMapping(
      method = RequestMethod.OPTIONS,
      value = PATH_MEASURES_HISTORY_OPTIONS
      )
  ResponseEntity<Void> measuresHistoryOptions();

  /**
   * Bound to the project-issue-counts path.
   */
  @Operation(
      operationId = "projectIssueCountsOptions",
      summary = "CORS support",
      description = "CORS support (Only needed for External API)",
      tags = {"CORS"},
      responses = {@ApiResponse(responseCode = "200", description = "Default response for CORS method")})
  @RequestMapping(
      method = RequestMethod.OPTIONS,
      value = PATH_PROJECT_ISSUE_COUNTS_OPTIONS
      )
  ResponseEntity<Void> projectIssueCountsOptions();

  /**
   * Bound to the project-measures path.
   */
  @Operation(
      operationId = "projectMeasuresOptions",
      summary = "CORS support",
      description = "CORS support (Only needed for External API)",
      tags = {"CORS"},
      responses = {@ApiResponse(responseCode = "200", description = "Default response for CORS method")})
  @RequestMapping(
      method = RequestMethod.OPTIONS,
      value = PATH_PROJECT_MEASURES_OPTIONS
      )
  ResponseEntity<Void> projectMeasuresOptions();
}
