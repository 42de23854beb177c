/*
 * Turns strings that contain ${Type/...} references into client-side JavaScript for a WebApp page,
 * usually wrapped in [@= ... @] output markup, and records each translation so it can be reversed
 * later. generateIndirectReference is the entry point. It may rewrite the reference from
 * action-builder metadata stored on the WebApp, then splits the string at each ${...} in
 * generateClientReference and dispatches each piece by type in getCodeForReference. Next it
 * flattens nested markup, hands the result to the superclass and trims quotes. Method-call
 * arguments re-enter generateIndirectReference, with a per-instance stack marking that an argument
 * is being translated. A thread-local flag switches client translation off, and updateReferences
 * swaps recorded client code in a body for the code the plain ReferenceGenerator produces.
 */
package com.valvatia.webapp.util;

import com.valvatia.builders.webapp.client.ClientActionUtils;
import com.valvatia.builders.webapp.client.ClientVariableUtils;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

//Generates references between the server-side world of the WebApp and the
//client-side world of the PageInstance.
public class ClientReferenceGenerator extends ReferenceGenerator {
    
	/**
	 * WebApp property key for a Map of String to Object describing the action being built; the
	 * METADATA_* constants are its keys plus the one type value this class acts on.
	 */
	public static final String CLIENT_REFERENCE_METADATA = "valvatia.client.reference.metadata";
    
	/**
	 * applyClientReferenceMetadata, useClientMarkupForMethodCall and getMethodReferenceObject act
	 * on the metadata only when this key holds METADATA_TYPE_ACTION_BUILDER.
	 */
	public static final String METADATA_TYPE = "type";
	public static final String METADATA_TYPE_ACTION_BUILDER = "ActionBuilder";
	public static final String METADATA_ACTION = "action";
	public static final String METADATA_REFERENCE = "reference";
	public static final String METADATA_CLIENT_MARKUP = "clientmarkup";
   
	/**
	 * getClientEventArgument cuts exactly this many characters from the front of a reference, so
	 * the prefix text and its length must match the references it is given.
	 */
	private static final String CLIENT_EVENT_ARGUMENT = "${ClientEventArgument/";
	private static final String VARIABLE_WRAPPER_SUFFIX = ")";
	/**
	 * getCodeForVariableReference emits this prefix, and both removeVariableClientReferenceWrapper
	 * and makeSafePageTextReference match on it.
	 */
	private static final String VARIABLE_WRAPPER_PREFIX = "this.getVariable(";
	private static final String CODE_PREFIX = "[@ ";
	/**
	 * unwrapNested, removeClientReferenceWrapper, removeJSPSupportWrapper and
	 * fixStringMethodArgument search for this exact text, including the trailing space.
	 */
	private static final String CODE_OUT_PREFIX = "[@= ";
	private static final String CODE_SUFFIX = " @]";
	private static final String THIS_REFERENCE = "this.";
	/**
	 * When the metadata names this as the reference object, fixObjectMethodArgument rewrites this.
	 * to it and entity-encodes quotes.
	 */
	private static final String WEBAPPACCESS_REFERENCE = "webAppAccess.";
    
	//WebApp property holding the generated client references, keyed by "type,reference"
	private static final String REFERENCES_PROPERTY = "valvatia.ClientReferences";
    
//We track whether reference-generation is turned ON or OFF for the thread.
//By default, references are ON for the client
	private static ThreadLocal<Boolean> enable = new ThreadLocal();
    
	/**
	 * The top entry tells whether the reference now being generated is a method-call argument;
	 * getCodeForMethodCallReference pushes and pops it around each argument.
	 */
	private Stack<Boolean> argumentReference = new Stack<Boolean>();
    
	/**
	 * With translation disabled for this thread the superclass handles the reference directly;
	 * otherwise metadata rewriting runs before splitting, so a rewritten ${MethodCall/...} is what
	 * gets parsed.
	 */
	public String generateIndirectReference(String ref, String type) {
		if (!isEnabled()) {
			return super.generateIndirectReference(ref, type);
		}
        
		// &quot; entities are removed from client event argument references before they are
		// parsed.
		if (ref != null && ref.indexOf(CLIENT_EVENT_ARGUMENT) != -1 ) {
			// The entities are deleted, not turned into quotes, so &quot;x&quot; inside the
			// reference becomes plain x.
			ref = StringUtil.replace(ref, "&quot;", "" );
		}
		ref = applyClientReferenceMetadata(ref);
		String s = generateClientReference(ref, type);
		s = unwrapNested(s);
        
		//Strip the leading and trailing quotes when creating a mix or if we are a argument to a client action
		boolean alreadyQuoted = isReferenceQuoted(s);
		s = super.generateIndirectReference(s, type);
		if ((alreadyQuoted || (isArgumentReference() && StringUtil.equals(type, "Object"))) && 
				s.startsWith("\"") && s.endsWith("\"")) {
			// Only one outer pair of double quotes is removed; for example "this.x" becomes
			// this.x.
			s = s.substring(1, s.length()-1);
		}
        
		// The key uses the reference after metadata rewriting, so updateReferences later
		// regenerates server code from that rewritten form.
		saveReference(ref, type, s);
		return s;
	}
    
	/**
	 * Acts only on action-builder metadata that names a client action. A reference that starts
	 * with the stored reference object, the action name and an opening parenthesis loses the
	 * object and is wrapped as a method call. For example, with reference webAppAccess. and action
	 * save, webAppAccess.save(a) becomes ${MethodCall/save(a)}.
	 */
	private String applyClientReferenceMetadata( String reference ) {
		Map<String, Object> metadata 
		  = (Map<String, Object>) getWebApp().getProperty( CLIENT_REFERENCE_METADATA );
		if ( metadata != null ) {
			String metadataType = (String) metadata.get( METADATA_TYPE );
			if ( StringUtil.equals( metadataType, METADATA_TYPE_ACTION_BUILDER ) ) {
				String actionName = (String) metadata.get( METADATA_ACTION );
				if ( StringUtil.isEmpty( actionName ) ) {
					return reference;
				}
				if ( !ClientActionUtils.isClientAction( getWebApp(), actionName)) {
					return reference;
				}
				String actionReference = (String) metadata.get( METADATA_REFERENCE );
				if ( !reference.startsWith( actionReference + actionName + "(" ) ) {
					return reference;
				}
				reference = "${MethodCall/" + reference.substring( actionReference.length() ) + "}";
				// The false flag stays in the shared metadata map, and
				// useClientMarkupForMethodCall reads it, so this rewritten call is emitted without
				// output markup.
				metadata.put( METADATA_CLIENT_MARKUP, false );
			}
		}
		return reference;
	}

	private void pushArgumentReference( boolean state ) {
		argumentReference.push(state ? Boolean.TRUE : Boolean.FALSE);
	}
	private void popArgumentReference() {
		argumentReference.pop();
	}
	/**
	 * An empty stack means a top-level reference, which counts as not an argument.
	 */
	private boolean isArgumentReference() {
		boolean retVal = false;
		if (!argumentReference.isEmpty() ) {
			retVal = argumentReference.peek();
		}
		return retVal;
	}
	/**
	 * The string is trimmed first, and blank input counts as unquoted; a single quote character
	 * alone counts as quoted because it both starts and ends the string.
	 */
	private static boolean isReferenceQuoted(String reference) {
		boolean retVal = false;
		reference = reference.trim();
		if (!StringUtil.isEmpty(reference)) {
			if (reference.startsWith("'") && reference.endsWith("'")) {
				retVal = true;
			} else if (reference.startsWith("\"") && reference.endsWith("\"")) {
				retVal = true;
			} else if (reference.startsWith("&apos;") && reference.endsWith("&apos;")) {
				retVal = true;
			} else if (reference.startsWith("&quot;") && reference.endsWith("&quot;")) {
				retVal = true;
			}
		}
		return retVal;
	}
	/**
	 * Builds a new NonPageClientReferenceGenerator for the WebApp and always translates as type
	 * String; its override skips the enabled flag, metadata rewriting and reference saving.
	 */
	public static String generateNonPageReference(WebApp webApp, String ref) {
		NonPageClientReferenceGenerator gen = new NonPageClientReferenceGenerator();
		gen.setWebApp(webApp);
		return gen.generateIndirectReference(ref, "String");
	}
	/**
	 * Null, meaning never set on this thread, counts as enabled; only an explicit false disables
	 * translation.
	 */
	public static boolean isEnabled() {
		Boolean val = enable.get();
		return !(val != null && val.booleanValue() == false);
	}
	public static void setEnabled(boolean enable) {
		// The value stays on the current thread until it is set again.
		ClientReferenceGenerator.enable.set(new Boolean(enable));
	}
    
	/**
	 * For each saved entry whose client code still appears in the body, a plain ReferenceGenerator
	 * regenerates server code from the saved reference and type, and every occurrence is replaced.
	 * Entries run in HashMap iteration order, which is not fixed. Example: key
	 * String,${Variables/x} with saved code [@= this.getVariable('x') @] is replaced by whatever
	 * the server generator returns for ${Variables/x}.
	 */
	static public String updateReferences(WebApp webApp, String body) {
		Map<String, String> references = (Map<String, String>) webApp.getProperty(REFERENCES_PROPERTY);
		if (references == null) {
			return body;
		}
		ReferenceGenerator serverReferenceGenerator = new ReferenceGenerator();
		serverReferenceGenerator.setWebApp(webApp);
		for (Map.Entry<String, String> entry : references.entrySet()) {
			String refAndType = entry.getKey();
			// The type is everything before the first comma, so a reference that itself contains
			// commas still splits correctly.
			int iComma = refAndType.indexOf(',');
			String type = refAndType.substring(0, iComma);
			String ref = refAndType.substring(iComma + 1);
			String code = entry.getValue();
            if (!body.contains(code)) {
                continue;
            }
			String serverCode = serverReferenceGenerator.generateIndirectReference(ref, type);
			// Server code identical to the client code needs no replacement.
			if (!serverCode.equals(code)) {
				body = StringUtil.replace(body, code, serverCode);
			}
		}
		return body;
	}
    
	/**
	 * Only non-empty references that contain ${ are recorded. The map is created on first use, and
	 * translating the same type and reference again overwrites the earlier code.
	 */
	private void saveReference(String ref, String type, String code) {
		if (StringUtil.isEmpty(ref) || StringUtil.isEmpty(code)) {
			return;
		}
		if (ref.indexOf("${") < 0) {
			return;
		}
		Map<String, String> map = (Map) getWebApp().getProperty(REFERENCES_PROPERTY);
		if (map == null) {
			map = new HashMap<String, String>();
			getWebApp().putProperty(REFERENCES_PROPERTY, map);
		}
		map.put(type + "," + ref, code);
	}
    
	/**
	 * Splits at the first ${, translates that reference, and recurses on the remainder; constant
	 * text goes through quoteConstantString and pieces are joined with getConcatCode. Here both
	 * leave text as is, so Hi ${Variables/n}! becomes Hi, the code and ! run together; the
	 * non-page subclass yields "Hi " + code + "!".
	 */
	protected String generateClientReference(String s, String type) {
		if (s == null || s.length() == 0) {
			return "";
		}
		//Check to see if we have a reference
		int iRef = s.indexOf("${");
		if (iRef < 0) {
			return s;
		}
		// The reference substring includes the character at iRefEnd, so the value is used as the
		// index of the closing brace.
		int iRefEnd = findMatchingClose(s, iRef);
		String head = s.substring(0, iRef);
		head = quoteConstantString(head);
		String ref = s.substring(iRef, iRefEnd + 1);
		String mid = getCodeForReference(ref, type);
		String rest = s.substring(iRefEnd + 1);
		String tail;
		if (rest.indexOf("${") >= 0) {
			tail = generateClientReference(rest, type);
		} else {
			tail = quoteConstantString(rest);
		}
		return head + getConcatCode() + mid + getConcatCode() + tail;
	}
    
	/**
	 * The type is the text between ${ and the first slash, for example Variables for
	 * ${Variables/a/b}. Variables and method calls become client code only when the WebApp reports
	 * them as client-side, and otherwise come back untouched, as Inputs and Java references do.
	 * Unknown types print a stack trace and are also returned as they are.
	 */
	protected String getCodeForReference(String ref, String refType) {
		String[] parts = ref.split("/", 2);
		String type = parts[0].substring("${".length());
        
		if ("Variables".equals(type)) {
			if (isClientVariable(getWebApp(), ref)) {
				String code = getCodeForVariableReference(ref, refType);
				if (useClientMarkupForVariable(ref, refType)) {
					code = wrapClientReference(code);
				}
				return code;
			} else {
                return ref;
            }
		} else if ("MethodCall".equals(type)) {
			if (isClientMethod(getWebApp(), ref)) {
				String code = getCodeForMethodCallReference(ref, refType);
				if (useClientMarkupForMethodCall(code, refType)) {
					code = wrapClientReference(code);
				}
				return code;
			} else {
                return ref;
            }
        } else if ("JavaScript".equals(type)) {
            String code = getCodeForJavaScriptReference(ref, refType);
            if (useClientMarkupForJavascript(code, refType)) {
                code = wrapClientReference(code);
            }
            return code;
		} else if ("Arguments".equals(type)) {
			return getCodeForArgumentsReference(ref);
		} else if ("DataServices".equals(type)) {
			return getCodeForDataServicesReference(ref, refType);
		} else if ("Inputs".equals(type)) {
			return ref;
		} else if ("Java".equals(type)) {
			return ref;
		} else if ("ClientEventArgument".equals(type)) {
			return getClientEventArgument(getWebApp(), ref);
		} else {
			new Exception(ref).printStackTrace();
			return ref;
		}
	}
    
	/**
	 * Expects ${DataServices/service/operation/inputs-or-outputs/path...}, finds the first
	 * operation parameter whose direction matches (0 for inputs, 1 for anything else) and
	 * dispatches again as a variable reference. Example: ${DataServices/svc/op/inputs/a/b} with
	 * input variable v becomes ${Variables/v/a/b}. With no matching parameter the reference is
	 * returned unchanged.
	 */
	private String getCodeForDataServicesReference(String ref, String type) {
		// Dropping the leading ${ and trailing } leaves parts[0] as DataServices, so the service
		// name is parts[1].
		String[] parts = ref.substring(2, ref.length() - 1).split("/");
		String serviceName = parts[1];
		String operationName = parts[2];
		String inputOutput = parts[3];
		int direction = "inputs".equals(inputOutput) ? 0 : 1;
		String path = "";
		for (int i = 4; i < parts.length; i++) {
			path = path + "/" + parts[i];
		}
		DataService service = getWebApp().getDataService(serviceName);
		ServiceOperation operation = service.getOperation(operationName);
		Iterator<ServiceParameter> params = operation.getParameters();
		while (params.hasNext()) {
			ServiceParameter param = params.next();
			if (direction == param.getDirection()) {
				ref = "${Variables/" + param.getVariableName() + path + "}";
				return getCodeForReference(ref, type);
			}
		}
		return ref;
	}
    
	/**
	 * Returns the reference unchanged here; the non-page subclass keeps only the text after the
	 * first slash.
	 */
	protected String getCodeForArgumentsReference(String ref) {
		return ref;
	}
	
	protected String getCodeForJavaScriptReference(String ref, String type ) {
		return ref;
	}
	
	/**
	 * Object-typed references get raw code, and every other type gets output markup.
	 */
	protected boolean useClientMarkupForJavascript(String code, String type) {
		boolean retVal = true;
		if (StringUtil.equals(type, "Object")) {
			retVal = false;
		} 
		return retVal;
	}
	
	/**
	 * The name runs up to the first slash or closing brace, whichever comes first;
	 * ${ClientEventArgument/evt/x} gives this.evt.
	 */
	public static String getClientEventArgument(WebApp webApp, String ref) {
		String name = ref.substring(CLIENT_EVENT_ARGUMENT.length());
		int iSlash = name.indexOf('/');
		int iCurly = name.indexOf('}');
		int iEnd = iSlash > 0 && iSlash < iCurly ? iSlash : iCurly;
		name = name.substring(0, iEnd);
		return THIS_REFERENCE + name;
	}
	/**
	 * A null WebApp counts as client-side; otherwise only the first path segment is checked, so
	 * ${Variables/order/id} checks order.
	 */
	public static boolean isClientVariable(WebApp webApp, String variableRef) {
		if (webApp == null) {
			return true;
		}
		String name = variableRef.substring("${Variables/".length());
		int iSlash = name.indexOf('/');
		int iCurly = name.indexOf('}');
		int iEnd = iSlash > 0 && iSlash < iCurly ? iSlash : iCurly;
		name = name.substring(0, iEnd);
		return ClientVariableUtils.isClientVariable(webApp, name);
	}
	/**
	 * The name ends at the first ( or }, so ${MethodCall/save(a)} checks save.
	 */
	public static boolean isClientMethod(WebApp webApp, String methodRef) {
		if (webApp == null) {
			return true;
		}
		String name = methodRef.substring("${MethodCall/".length());
		int iParen = name.indexOf('(');
		int iCurly = name.indexOf('}');
		int iEnd = iParen > 0 && iParen < iCurly ? iParen : iCurly;
		name = name.substring(0, iEnd);
		return ClientActionUtils.isClientAction(webApp, name);
	}
    
	/**
	 * Overridable hook; the non-page subclass returns the code without a wrapper.
	 */
	protected String wrapClientReference(String code) {
		return wrapOutputReference(code);
	}
	/**
	 * For example x becomes [@= x @].
	 */
	public static String wrapOutputReference(String code) {
		return StringUtil.strcat(CODE_OUT_PREFIX, code, CODE_SUFFIX);
	}
	/**
	 * Same as the output wrapper but with the [@ opener, so x becomes [@ x @].
	 */
	public static String wrapCodeReference(String code) {
		return StringUtil.strcat(CODE_PREFIX, code, CODE_SUFFIX);
	}
	/**
	 * Removes one outer [@= ... @], together with one enclosing pair of double quotes if present;
	 * "[@= a @]" gives a. Null and anything else come back unchanged.
	 */
	public static String removeClientReferenceWrapper(String code) {
		String quote = "";
		if (code != null && code.startsWith("\"") && code.endsWith("\"")) {
			quote = "\"";
		}
		if (code != null && code.startsWith(quote + CODE_OUT_PREFIX) && code.endsWith(CODE_SUFFIX + quote)) {
			code = code.substring(CODE_OUT_PREFIX.length() + quote.length(),
                code.length() - (CODE_SUFFIX.length() + quote.length()));
		}
        return code;
	}
	/**
	 * For example [@= this.getVariable('x') @] gives 'x', keeping the single quotes added by
	 * getCodeForVariableReference.
	 */
	public static String removeVariableClientReferenceWrapper(String code) {
		code = removeClientReferenceWrapper(code);
		if (code != null && code.startsWith(VARIABLE_WRAPPER_PREFIX) && code.endsWith(VARIABLE_WRAPPER_SUFFIX)) {
			code = code.substring(VARIABLE_WRAPPER_PREFIX.length(),
                code.length() - (VARIABLE_WRAPPER_SUFFIX.length()));
		}
		return code;
	}
    
	/**
	 * When JSP subtags pass their arguments to the builder, they wrap them in certain support
	 * tags. However the WebApp needs the actual JS code, not the data, so those wrappers
	 * are stripped off.
     *
	 * @param code The argument from the page with support tags around it.
	 * @return The code from inside the support tags in the argument.
	 */
	public static String removeJSPSupportWrapper(String code) {
		//This is code from the page with support tags.
		if (StringUtil.isEmpty(code)) {
			return code;
		}
        
		//We expect something like this code:
		//<%= [@= hie.getOrderInfo("${Arguments/0/input/0}") @] %>
        
		//We should have something that starts with our support tag begining and ends with
		//the support tag closer.
		if (!code.startsWith("<%=") || !code.endsWith("%>")) {
			return code;
		}
        
		//Find the beginning of the code
		int beginIndex = code.indexOf(CODE_OUT_PREFIX);
		if (beginIndex == -1) {
			return code;
		}
        
		//Find the end of the code
		int endIndex = code.indexOf(CODE_SUFFIX);
		if (endIndex == -1) {
			return code;
		}
        
		//Return the extracted code
		code = code.substring(beginIndex, endIndex + CODE_SUFFIX.length());
		return code;
	}
    
	/**
	 * We sometimes allow for getVariable to be used from a JSP VarValueText.  In that case
	 * we want to check the incoming code for a reference to function and change it to getText.
	 * For example:
	 * [@ this.getVariable(someta.someInt) @]
	 * will return:
	 * [@ this.getText(someta.someInt) @]
	 */
	public static String makeSafePageTextReference(String text) {
		if (!StringUtil.isEmpty(text)) {
			// Only the opening text is swapped, and every occurrence of it; the closing
			// parenthesis stays the same for both forms.
			text = StringUtil.replace(text, VARIABLE_WRAPPER_PREFIX, "this.getText(");
		}
		return text;
	}
	protected String quoteConstantString(String s) {
		return s;
	}
	protected String getConcatCode() {
		return "";
	}
    
	/**
	 * Parses the call with MethodCallReference, translates each argument through
	 * generateIndirectReference with the argument flag pushed, and joins reference object, name,
	 * argument list and trailing path. A trailing path a/b becomes .a.b, and dots in the name
	 * become underscores, so my.save becomes this.my_save(...).
	 */
	protected String getCodeForMethodCallReference(String ref, String type) {
		MethodCallReference mcr = new MethodCallReference();
		mcr.parse(ref);
		String methodName = mcr.getActionName();
		String path = mcr.getTrailingXPath();
		int count = mcr.getArgumentCount();
		String referenceObject = getMethodReferenceObject(methodName);
        
		WebApp webApp = getWebApp();
		String argString = "(";
		if (count > 0) {
			String sep = "";
			List<String> arguments = mcr.getArguments();
			String[] argumentTypes = ClientActionUtils.getClientMethodArgumentTypes(webApp, methodName);
			for (int index = 0; index < count; index++) {
				String argumentRef = arguments.get(index );
				// Without declared argument types, every argument is treated as String.
				String argumentType = argumentTypes != null ? argumentTypes[index] : "String";
                boolean isObjectArgument = StringUtil.equals(argumentType, "Object");
				String argument = null;
				// The finally block pops even if translation throws, so the stack stays balanced
				// for later isArgumentReference checks.
				pushArgumentReference( true );
				try {
					argument = generateIndirectReference(argumentRef, argumentType);
				}
				finally {
					popArgumentReference();
				}
                if (isObjectArgument) {
                    argument = fixObjectMethodArgument(argument, referenceObject);
                } else {
                    argument = fixStringMethodArgument(argument, referenceObject, methodName, type);
                }
				// All double quotes become single quotes, including any produced by the fix
				// methods above.
				argument = argument.replace('"', '\'');
				argString += sep + argument;
				sep = ",";
			}
		}
        argString += ")";
		if (!StringUtil.isEmpty(path)) {
			path = "." + path.replace('/', '.');
		} else {
			path = "";
		}
		methodName = methodName.replace('.', '_');
        return referenceObject + methodName + argString + path;
	}
    
	/**
	 * Object type never gets markup. For other types, action-builder metadata whose reference
	 * object, action name and ( start the code can override the default true with its stored
	 * clientmarkup value, which applyClientReferenceMetadata sets to false.
	 */
	protected boolean useClientMarkupForMethodCall(String code, String type) {
		boolean retVal = true;
		if (StringUtil.equals(type, "Object")) {
			retVal = false;
		} else {
			Map<String, Object> metadata 
			= (Map<String, Object>) getWebApp().getProperty( CLIENT_REFERENCE_METADATA );
			if ( metadata != null ) {
				String metadataType = (String) metadata.get( METADATA_TYPE );
				if ( StringUtil.equals( metadataType, METADATA_TYPE_ACTION_BUILDER ) ) {
					String referenceName = (String) metadata.get( METADATA_REFERENCE );
					String actionName = (String) metadata.get( METADATA_ACTION );
					if (code != null && code.startsWith(referenceName + actionName + "(" )) {
						Boolean clientMarkup = (Boolean) metadata.get( METADATA_CLIENT_MARKUP );
						if (clientMarkup != null) {
							retVal = clientMarkup;
						}
					}
				}
			}
		}
        
		return retVal;
	}
    
	protected String getCodeForVariableReference(String ref, String type) {
        String varAndPath = ClientVariableUtils.getJavascriptPath(getWebApp(), ref);
		// The path from ClientVariableUtils is placed in single quotes, so a path p yields
		// this.getVariable('p').
		return VARIABLE_WRAPPER_PREFIX + "'" + varAndPath + "'" + VARIABLE_WRAPPER_SUFFIX;
	}
	protected boolean useClientMarkupForVariable(String code, String type) {
		boolean retVal = true;
		if (StringUtil.equals(type, "Object")) {
			retVal = false;
		} 
		return retVal;
	}
    
	/**
	 * Defaults to this.; only the action named in action-builder metadata uses the metadata's
	 * stored reference object instead.
	 */
	private String getMethodReferenceObject(String method) {
		String retVal = THIS_REFERENCE;
		Map<String, Object> metadata 
		= (Map<String, Object>) getWebApp().getProperty( CLIENT_REFERENCE_METADATA );
		if ( metadata != null ) {
			String metadataType = (String) metadata.get( METADATA_TYPE );
			if ( StringUtil.equals( metadataType, METADATA_TYPE_ACTION_BUILDER ) ) {
                String actionName = (String) metadata.get( METADATA_ACTION );
                if (StringUtil.equals(actionName, method)) {
                    retVal = (String) metadata.get( METADATA_REFERENCE );
                }
			}
		}
        return retVal;
	}
    
    /**
     * Changes the argument only for the webAppAccess. object: this. becomes webAppAccess. and
     * quotes become entities, so this.getVariable('x') becomes
     * webAppAccess.getVariable(&apos;x&apos;).
     */
    private String fixObjectMethodArgument(String argument, String referenceObject) {
        if (StringUtil.equals(referenceObject, WEBAPPACCESS_REFERENCE)) {
            argument = argument.replace(THIS_REFERENCE, WEBAPPACCESS_REFERENCE);
            argument = argument.replace("'", "&apos;");
            argument = argument.replace("\"", "&quot;");
        }
        return argument;
    }

    /**
     * When the call gets markup and the argument holds an output block, the outer quote is removed
     * and the block opened into concatenation. Example: '[@= v @]' becomes '' + v, an empty
     * literal of the same quote style followed by the code. If the unquoted text is not one whole
     * block, the original argument is kept.
     */
    private String fixStringMethodArgument(String argument, 
        String referenceObject, String methodName, String type) {
		String retVal = argument;
		String code = referenceObject + methodName + "(";
		if (useClientMarkupForMethodCall(code, type)) {
			if (argument.contains(CODE_OUT_PREFIX)) {
				String quote = null;
				if (isReferenceQuoted(argument)) {
					if (argument.charAt(0) == '\'') {
						quote = "'";
					} else if (argument.charAt(0) == '"') {
						quote = "\"";
					} else if (argument.startsWith("&apos;")) {
						quote = "&apos;";
					} else if (argument.startsWith("&quot;")) {
						quote = "&quot;";
					}
				}
				if (quote != null) {
					retVal = retVal.substring(quote.length(), retVal.length() - quote.length());
				}
				if (retVal.startsWith(CODE_OUT_PREFIX) && retVal.endsWith(CODE_SUFFIX)) {
					retVal = retVal.substring(CODE_OUT_PREFIX.length(), retVal.length() - CODE_SUFFIX.length());
					if (!StringUtil.isEmpty(quote)) {
						retVal = quote + quote + " + " + retVal;
					}
				} else {
					retVal = argument;
				}
			}
		}
		return retVal;
	}
    /**
     * Collapses nested output blocks into one outer block. Only the outermost prefix and suffix
     * are kept, and each inner block becomes a string concatenation. Double quotes inside an open
     * block become &quot;. For example [@= a("[@= b @]") @] becomes [@= a(&quot;&quot; + b +
     * &quot;&quot;) @]. Text outside any block is copied unchanged.
     */
    private static String unwrapNested(String s) {
        if (s != null && s.indexOf(CODE_OUT_PREFIX) >= 0) {
            StringBuffer rv = new StringBuffer(s.length());
            int depth = 0;
            while (s.length() > 0) {
                int iStart = s.indexOf(CODE_OUT_PREFIX);
                int iEnd = s.indexOf(CODE_SUFFIX);
                // No markers remain, so the rest is copied as is and the loop ends.
                if (iStart < 0 && iEnd < 0) {
                    rv.append(s);
                    break;
                }
                // An opener that comes before the next closer raises the depth; only going from 0
                // to 1 writes [@=, while deeper openers close the enclosing string with &quot; + .
                if (iStart >= 0 && iStart < iEnd) {
                    String rest = s.substring(0, iStart);
                    if (depth > 0) {
                        rest = rest.replaceAll("\"", "&quot;");
                    }
                    rv.append(rest);
                    if (depth++ == 0) {
                        rv.append(CODE_OUT_PREFIX);
                    } else {
                        rv.append("&quot; + ");
                    }
                    s = s.substring(iStart + CODE_OUT_PREFIX.length());
                } else {
                    // Text before a closer lies inside a block, so its double quotes are always
                    // encoded; returning to depth 0 writes @], otherwise + &quot; reopens the
                    // string.
                    rv.append(s.substring(0, iEnd).replaceAll("\"", "&quot;"));
                    if (--depth == 0) {
                        rv.append(CODE_SUFFIX);
                    } else {
                        rv.append(" + &quot;");
                    }
                    s = s.substring(iEnd + CODE_SUFFIX.length());
                }
            }
            return rv.toString();
        }
        return s;
    }
	/**
	 * Produces plain JavaScript expressions for generateNonPageReference: constant text is
	 * double-quoted, pieces are joined with +, Arguments and JavaScript references become the bare
	 * text after their first slash, and no output markup is added. Its generateIndirectReference
	 * override skips the enabled check, metadata rewriting, nested unwrapping, quote trimming and
	 * reference saving of the outer class, and argument translation inside method calls also comes
	 * back through it.
	 */
	private static class NonPageClientReferenceGenerator extends ClientReferenceGenerator {
		@Override
		public String generateIndirectReference(String s, String type) {
			// Null is treated as empty, giving "", and text with no reference comes back as a
			// single quoted string literal.
			if (s == null) {
				s = "";
			}
			//Check to see if we have a reference
			int iRef = s.indexOf("${");
			if (iRef < 0) {
				return "\"" + s + "\"";
			}
			s = generateClientReference(s, type);
			s = optimizeEmptyStringAssignments(s);
			return s;
		}
		@Override
		protected String getCodeForArgumentsReference(String ref) {
			// Keeps everything after the first slash, minus the last character, so ${Arguments/0}
			// gives 0.
			return ref.substring(ref.indexOf('/') + 1, ref.length() - 1);
		}
		@Override
		protected String getCodeForJavaScriptReference(String ref, String type ) {
			// Same slicing as for arguments, so ${JavaScript/a.b()} gives a.b().
			return ref.substring(ref.indexOf('/') + 1, ref.length() - 1);
		}
		@Override
		protected boolean useClientMarkupForJavascript(String code, String type) {
			return false;
		}
		@Override
		protected String wrapClientReference(String code) {
			return code;
		}
		@Override
		protected String quoteConstantString(String s) {
			return "\"" + s + "\"";
		}
		@Override
		protected String getConcatCode() {
			return " + ";
		}
		/**
		 * Drops an empty literal that generateClientReference leaves when a reference starts or
		 * ends the string, so "" + code + "" becomes code; 5 is the length of both "" + and + "".
		 */
		private String optimizeEmptyStringAssignments(String s) {
			if (s == null || s.length() == 0) {
				return "";
			}
			if (s.startsWith("\"\" + ")) {
				s = s.substring(5);
			}
			if (s.endsWith(" + \"\"")) {
				s = s.substring(0, s.length() - 5);
			}
			return s;
		}
	}
}
