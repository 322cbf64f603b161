package org.melrovex.history.api.rest;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.TypeMismatchException;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Bad input answers 400 with the message it was rejected with: the checks and services throw
 * IllegalArgumentException, and Spring rejects unknown enum values, malformed dates and missing
 * parameters before the controllers run.
 */
@RestControllerAdvice
public class HistoryExceptionHandler {

  public record ErrorMessage(@Nullable String message) {
  }

  @ExceptionHandler({IllegalArgumentException.class, TypeMismatchException.class, MissingServletRequestParameterException.class})
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  public ErrorMessage badRequest(Exception e) {
    return new ErrorMessage(e.getMessage());
  }
}
