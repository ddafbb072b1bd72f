package com.fr.stable.db.escape.handler;

/**
 * The escaping for databases whose LIKE knows only '%' and '_'.
 */
public class NormalEscapeHandler extends AbstractEscapeHandler {
}
