package com.fr.parser;

import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Node;
import antlr.RecognitionException;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses formula text into a syntax tree. Operators, from the loosest to the tightest binding:
 * <pre>
 *   ||                      logical or
 *   &amp;&amp;                      logical and
 *   = == &lt;&gt; != &lt; &gt; &lt;= &gt;=     comparison
 *   &amp;                       text join
 *   + -
 *   * /
 *   ^                       power
 *   - + !                   sign and not (so -2^2 is 4)
 * </pre>
 * Operands: numbers, "strings" (with \" or "" for a quote and \\ for a backslash), TRUE and
 * FALSE, NAME(args), source.fn(args), cells such as A1, ranges such as A1:B3, $parameters, bare
 * names, {arrays} and parentheses. One leading "=" is skipped; an empty formula gives NULL.
 */
public final class FormulaParser {

    private final String src;
    private int pos;

    private FormulaParser(String src) {
        this.src = src;
    }

    /**
     * @throws RecognitionException on text that is not a formula
     */
    public static Expression parse(String formula) throws RecognitionException {
        FormulaParser parser = new FormulaParser(formula == null ? "" : formula);
        parser.skipSpaces();
        if (parser.peek() == '=') {
            parser.pos++;
            parser.skipSpaces();
        }
        if (parser.atEnd()) {
            return new Expression(new Literal("", Primitive.NULL));
        }
        Node root = parser.or();
        parser.skipSpaces();
        if (!parser.atEnd()) {
            throw parser.error("unexpected '" + parser.peek() + "'");
        }
        return new Expression(root);
    }

    private Node or() throws RecognitionException {
        int start = skipSpaces();
        Node left = and();
        while (match("||")) {
            Node right = and();
            left = new LogicalExpression(textFrom(start), left, false, right);
        }
        return left;
    }

    private Node and() throws RecognitionException {
        int start = skipSpaces();
        Node left = relation();
        while (match("&&")) {
            Node right = relation();
            left = new LogicalExpression(textFrom(start), left, true, right);
        }
        return left;
    }

    private Node relation() throws RecognitionException {
        int start = skipSpaces();
        Node left = join();
        String op;
        while ((op = relationOperator()) != null) {
            Node right = join();
            left = new RelationExpression(textFrom(start), left, op, right);
        }
        return left;
    }

    private String relationOperator() {
        for (String op : new String[]{"==", "<>", "!=", "<=", ">=", "=", "<", ">"}) {
            if (match(op)) {
                return op;
            }
        }
        return null;
    }

    private Node join() throws RecognitionException {
        int start = skipSpaces();
        Node left = additive();
        while (peekAfterSpaces() == '&' && charAt(pos + 1) != '&') {
            pos++;
            Node right = additive();
            left = new BinaryExpression(textFrom(start), left, '&', right);
        }
        return left;
    }

    private Node additive() throws RecognitionException {
        int start = skipSpaces();
        Node left = multiplicative();
        char c;
        while ((c = peekAfterSpaces()) == '+' || c == '-') {
            pos++;
            Node right = multiplicative();
            left = new BinaryExpression(textFrom(start), left, c, right);
        }
        return left;
    }

    private Node multiplicative() throws RecognitionException {
        int start = skipSpaces();
        Node left = power();
        char c;
        while ((c = peekAfterSpaces()) == '*' || c == '/') {
            pos++;
            Node right = power();
            left = new BinaryExpression(textFrom(start), left, c, right);
        }
        return left;
    }

    private Node power() throws RecognitionException {
        int start = skipSpaces();
        Node left = unary();
        while (peekAfterSpaces() == '^') {
            pos++;
            Node right = unary();
            left = new BinaryExpression(textFrom(start), left, '^', right);
        }
        return left;
    }

    private Node unary() throws RecognitionException {
        int start = skipSpaces();
        char c = peek();
        if (c == '-' || c == '+' || c == '!') {
            pos++;
            Node operand = unary();
            return new UnaryExpression(textFrom(start), c, operand);
        }
        return primary();
    }

    private Node primary() throws RecognitionException {
        int start = skipSpaces();
        char c = peek();
        if (c == '(') {
            pos++;
            Node inner = or();
            expect(')');
            return inner;
        }
        if (c == '{') {
            pos++;
            Node[] items = list('}');
            return new ArrayExpression(textFrom(start), items);
        }
        if (c == '"') {
            return string();
        }
        if (isDigit(c) || (c == '.' && isDigit(charAt(pos + 1)))) {
            return number();
        }
        if (c == '$') {
            pos++;
            while (isNameChar(peek()) || peek() == '$') {
                pos++;
            }
            if (pos - start == 1) {
                throw error("a parameter name must follow '$'");
            }
            return new VariableName(textFrom(start));
        }
        if (isNameStart(c)) {
            return name();
        }
        throw error(atEnd() ? "unexpected end of formula" : "unexpected '" + c + "'");
    }

    /**
     * A function call, a data set call, a boolean, a cell or range, or a bare name.
     */
    private Node name() throws RecognitionException {
        int start = pos;
        String name = identifier();
        int end = pos;
        if (peekAfterSpaces() == '(') {
            pos++;
            Node[] args = list(')');
            return new FunctionCall(textFrom(start), name, args);
        }
        if (peek() == '.' && isNameStart(charAt(pos + 1))) {
            pos++;
            String fn = identifier();
            if (peekAfterSpaces() != '(') {
                throw error("'(' expected after " + name + "." + fn);
            }
            pos++;
            Node[] args = list(')');
            return new DatasetFunctionCall(textFrom(start), name, fn, args);
        }
        pos = end;
        if ("TRUE".equalsIgnoreCase(name) || "FALSE".equalsIgnoreCase(name)) {
            return new Literal(name, Boolean.valueOf(name));
        }
        ColumnRow cell = asCell(name);
        if (cell == null) {
            return new VariableName(name);
        }
        if (peekAfterSpaces() == ':') {
            pos++;
            skipSpaces();
            ColumnRow to = isNameStart(peek()) ? asCell(identifier()) : null;
            if (to == null) {
                throw error("a cell expected after ':'");
            }
            return new CellRange(textFrom(start), cell, to);
        }
        return new CellReference(name, cell);
    }

    /**
     * Letters followed by digits name a cell.
     */
    private static ColumnRow asCell(String name) {
        if (!name.matches("[A-Za-z]+[0-9]+")) {
            return null;
        }
        ColumnRow cell = ColumnRow.valueOf(name);
        return cell == ColumnRow.ERROR ? null : cell;
    }

    /**
     * Comma-separated expressions up to the closing character, which is consumed.
     */
    private Node[] list(char close) throws RecognitionException {
        List<Node> items = new ArrayList<Node>();
        if (peekAfterSpaces() == close) {
            pos++;
            return new Node[0];
        }
        while (true) {
            items.add(or());
            if (peekAfterSpaces() == ',') {
                pos++;
            } else {
                expect(close);
                return items.toArray(new Node[items.size()]);
            }
        }
    }

    private Node string() throws RecognitionException {
        int start = pos;
        pos++;
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (atEnd()) {
                pos = start;
                throw error("unterminated string");
            }
            char c = src.charAt(pos++);
            if (c == '"') {
                if (peek() != '"') {
                    return new Literal(textFrom(start), sb.toString());
                }
                pos++;
            } else if (c == '\\' && (peek() == '"' || peek() == '\\')) {
                c = src.charAt(pos++);
            }
            sb.append(c);
        }
    }

    private Node number() throws RecognitionException {
        int start = pos;
        while (isDigit(peek())) {
            pos++;
        }
        if (peek() == '.') {
            pos++;
            while (isDigit(peek())) {
                pos++;
            }
        }
        if ((peek() == 'e' || peek() == 'E')
                && (isDigit(charAt(pos + 1)) || ((charAt(pos + 1) == '+' || charAt(pos + 1) == '-') && isDigit(charAt(pos + 2))))) {
            pos += 2;
            while (isDigit(peek())) {
                pos++;
            }
        }
        String text = textFrom(start);
        return new Literal(text, Operators.parseNumber(text));
    }

    private String identifier() {
        int start = pos;
        while (isNameChar(peek())) {
            pos++;
        }
        return textFrom(start);
    }

    private void expect(char c) throws RecognitionException {
        if (peekAfterSpaces() != c) {
            throw error("'" + c + "' expected");
        }
        pos++;
    }

    /**
     * Consumes the operator if it comes next (after spaces).
     */
    private boolean match(String op) {
        skipSpaces();
        if (src.startsWith(op, pos)) {
            pos += op.length();
            return true;
        }
        return false;
    }

    private int skipSpaces() {
        while (!atEnd() && Character.isWhitespace(src.charAt(pos))) {
            pos++;
        }
        return pos;
    }

    private char peekAfterSpaces() {
        skipSpaces();
        return peek();
    }

    private char peek() {
        return charAt(pos);
    }

    private char charAt(int i) {
        return i < src.length() ? src.charAt(i) : '\0';
    }

    private boolean atEnd() {
        return pos >= src.length();
    }

    /**
     * The source text from start to here, without the spaces skipped after the last token.
     */
    private String textFrom(int start) {
        return src.substring(start, pos).trim();
    }

    private RecognitionException error(String message) {
        return new RecognitionException(message + " at column " + (pos + 1) + " of formula: " + src, null, 1, pos + 1);
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isNameStart(char c) {
        return c == '_' || Character.isLetter(c);
    }

    private static boolean isNameChar(char c) {
        return c == '_' || Character.isLetterOrDigit(c);
    }
}
