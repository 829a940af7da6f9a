/*
 * Parses a pattern definition element into a tree: an instruction sequence of invocations, each
 * holding callsites that carry a method signature, target classes and operands, plus optional
 * dependences that name other instructions. Construction runs top-down, and the sequence builds
 * each invocation in document order, handing it the invocations already built so that a target
 * dependence can be resolved by name to an earlier instruction. Callsites stay mutable after
 * parsing, since targets can be added and removed. The enumeration accessors each return a fresh
 * view over the same underlying vectors, so changes made through one are seen by later
 * enumerations.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.Utils;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * An implementation of a java pattern.
 *
 * A java Pattern is defined to be a set of invocations where the inputs to the
 * methods are defined as parameters.
 */
class PatternImpl extends PatternElemImpl implements com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern {
    // XPATHs
    private static final String instructionsSequenceXPATH = "InstructionsSequence";
        
    /**
     * The single sequence the pattern is built from; the pattern's own accessors all delegate to
     * it.
     */
    private InstructionsSequenceImpl instSequence;
    
    public class OperandImpl extends PatternElemImpl implements com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Operand {
        // XPATHs
        private static final String indexXPATH = "@index";
        private static final String typeXPATH = "@type";

        private int index;
        private int type;

        OperandImpl(Element operandElem) throws AssetLocatorException {
            super(operandElem);
            // Integer.parseInt throws NumberFormatException, not a declared exception, if the
            // index attribute is not an integer.
            index = Integer.parseInt(XPathUtil.getStringProperty(operandElem, indexXPATH));
            // Type names match case-insensitively, and String may be given short or fully
            // qualified; any other name aborts parsing with an error message that carries the type
            // name.
            String typeName = XPathUtil.getStringProperty(operandElem, typeXPATH);

            // type codes: byte, short, int, long, float, double, char, boolean, String
            if (typeName.equalsIgnoreCase("byte"))
                type = BYTE_TYPE;
            else if (typeName.equalsIgnoreCase("short"))
                type = SHORT_TYPE;
            else if (typeName.equalsIgnoreCase("int"))
                type = INT_TYPE;
            else if (typeName.equalsIgnoreCase("long"))
                type = LONG_TYPE;
            else if (typeName.equalsIgnoreCase("float"))
                type = FLOAT_TYPE;
            else if (typeName.equalsIgnoreCase("double"))
                type = DOUBLE_TYPE;
            else if (typeName.equalsIgnoreCase("char"))
                type = CHAR_TYPE;
            else if (typeName.equalsIgnoreCase("boolean"))
                type = BOOLEAN_TYPE;
            else if (typeName.equalsIgnoreCase("String") ||
                     typeName.equalsIgnoreCase("java.lang.String"))
                type = STRING_TYPE;
            else
                throw new JavaProcessorException(MsgMgr.dmh7412e(typeName));
        }

        public int getIndex() { return index; }
        public int getType() { return type; }
    }

    /**
     * Typed enumerations like this one only cast each element taken from the wrapped enumeration.
     */
    public class OperandsImpl extends PatternElemImpl.PatternElemsImpl implements com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Operands {
        OperandsImpl(Enumeration operands) { super(operands); }
        public com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Operand nextOperand() {
            return (com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Operand) nextElement();
        }
    }

    public class TargetDependenceImpl extends PatternElemImpl implements com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.TargetDependence{
        // XPATHs
        private static final String OnNameXPATH = "@OnName";
        /**
         * Name of the instruction this one depends on, taken from the OnName attribute;
         * InvocationImpl resolves it to an instruction.
         */
        private String nameOfOnName;

        TargetDependenceImpl(Element operandElem) throws AssetLocatorException {
            super(operandElem);
            nameOfOnName = new String(XPathUtil.getStringProperty(operandElem, OnNameXPATH));
        }

        public String getOnName() { return nameOfOnName; }
    }

    public class TargetDependencesImpl extends PatternElemImpl.PatternElemsImpl
                                       implements com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.TargetDependences {
        TargetDependencesImpl(Enumeration dependencies) { super(dependencies); }
        public com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.TargetDependence nextTargetDependency() {
            return (com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.TargetDependence) nextElement();
        }
    }

    public class ParamDependenceImpl extends PatternElemImpl implements com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.ParamDependence{
        // XPATHs
        private static final String OnNameXPATH = "@OnName";
        private static final String indexXPATH = "@index";
        private int index;
        /**
         * Name of the instruction the parameter dependence refers to; it is stored as read and not
         * resolved here.
         */
        private String nameOfOnName;

        ParamDependenceImpl(Element operandElem) throws AssetLocatorException {
            super(operandElem);
            nameOfOnName = new String(XPathUtil.getStringProperty(operandElem, OnNameXPATH));
            index = XPathUtil.getIntProperty(operandElem, indexXPATH);
        }

        public String getOnName() { return nameOfOnName; }
        public int getIndex() { return index; }
    }

    public class ParamDependencesImpl extends PatternElemImpl.PatternElemsImpl
                                       implements com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.ParamDependences {
        ParamDependencesImpl(Enumeration dependencies) { super(dependencies); }
        public com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.ParamDependence nextParamDependency() {
            return (ParamDependenceImpl) nextElement();
        }
    }

    public class TargetImpl extends PatternElemImpl implements com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Target {
        // XPATHs
        private static final String classXPATH = "@class";
        private static final String exactXPATH = "@exact";

        private String className;
        private boolean exact;
        /**
         * Only targets with this set also appear in a callsite's implementation targets; targets
         * read from XML always have it set.
         */
        private boolean possibleImpl;

        TargetImpl(Element targetElem) throws AssetLocatorException {
            super(targetElem);
            className = XPathUtil.getStringProperty(targetElem, classXPATH);
            // Boolean.valueOf yields true only for the text "true" ignoring case; any other text
            // gives a non-exact target.
            exact = Boolean.valueOf(XPathUtil.getStringProperty(targetElem, exactXPATH));
            possibleImpl = true;
        }

        TargetImpl(String n, String className, boolean exact, boolean possibleImpl) {
            super(n);
            this.className = className;
            this.exact = exact;
            this.possibleImpl = possibleImpl;
        }

        /**
         * Leaves the element name unset, unlike the other constructors.
         */
        TargetImpl(String className, boolean exact) {
            this.className = className;
            this.exact = exact;
            this.possibleImpl = true;
        }

        public String getClassName() { return className; }
        public boolean isExact() { return exact; }
        public boolean isPossibleImplementation() { return possibleImpl; }
    }

    public class TargetsImpl extends PatternElemImpl.PatternElemsImpl
                             implements com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Targets {
        TargetsImpl(Enumeration targets) { super(targets); }
        public com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Target nextTarget() {
            return (com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Target) nextElement();
        }
    }

    public class CallsiteImpl extends PatternElemImpl implements com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Callsite {
        // XPATHs
        private static final String methodXPATH = "@method";
        private static final String targetXPATH = "Target";
        private static final String operandXPATH = "ResolvedOperands/Operand";

        private String methodSignature;
        /**
         * All targets of the callsite, in insertion order.
         */
        private Vector targets;
        /**
         * The subset of targets marked as possible implementations, sharing the same Target
         * objects so that removal by object works on both vectors.
         */
        private Vector implTargets;
        private Vector operands;

        CallsiteImpl(Element callsiteElem) throws AssetLocatorException {
            super(callsiteElem);
            methodSignature = XPathUtil.getStringProperty(callsiteElem, methodXPATH);
            // Normalized once at load, so isInstance compares against the normalized form.
            methodSignature = Utils.correctJavaSignatureFormat(methodSignature);

            Element[] targetElems = XPathUtil.getChildren(callsiteElem, targetXPATH);
            targets = new Vector(targetElems.length);
            implTargets = new Vector(targetElems.length);
            for (int i = 0; i < targetElems.length; i++) {
                com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Target t = new TargetImpl(targetElems[i]);
                targets.add(t);
                // Always true for targets read from XML, so right after parsing both vectors hold
                // the same targets.
                if (t.isPossibleImplementation())
                    implTargets.add(t);
            }

            Element[] operandElems = XPathUtil.getChildren(callsiteElem, operandXPATH);
            operands = new Vector(operandElems.length);
            for (int i = 0; i < operandElems.length; i++)
                operands.add(new OperandImpl(operandElems[i]));
        }

        public String getMethodSignature() { return methodSignature; }
        public Targets getTargets() { return new TargetsImpl(targets.elements()); }
        public Targets getImplementationTargets() { return new TargetsImpl(implTargets.elements()); }
        public Operands getOperands() { return new OperandsImpl(operands.elements()); }

        /**
         * Splits mid with Utils into a signature and a target class. It matches only when the
         * signature equals this callsite's exactly and the class equals the class name of some
         * target, reference targets included.
         */
        public boolean isInstance(String mid) {
            String signature = Utils.getJavaSignature(mid);
            String target = Utils.getJavaTarget(mid);

            if (!methodSignature.equals(signature))
                return false;

            for (int i = 0; i < targets.size(); i++) {
                if (((TargetImpl)targets.elementAt(i)).getClassName().equals(target))
                    return true;
            }
            return false;
        }

        public void addTarget(String className, boolean exact) {
            // Uses a null name and marks the target as a possible implementation, so it joins the
            // implementation targets too.
            addTarget(null, className, exact, true);
        }

        public void addTarget(String name, String className, boolean exact, boolean possibleImpl) {
            // Removing first keeps at most one target per class name among those added here; an
            // existing entry is replaced, losing its name and flags.
            removeTarget(className);
            com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Target t = new TargetImpl(name, className, exact, possibleImpl);
            targets.add(t);
            if (possibleImpl)
                implTargets.add(t);
        }

        public void removeTarget(String className) {
            // Only the first target with that class name is removed. TargetImpl does not override
            // equals, so implTargets.remove finds that same object by identity.
            for (int i = 0; i < targets.size(); i++)
                if (((com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Target)targets.get(i)).getClassName().equals(className)) {
                    Object removed = targets.remove(i);
                    // implTargets holds only part of the targets, so its indices differ
                    implTargets.remove(removed);
                    break;
                }
        }

        /**
         * Removes by object identity from both vectors; a target that is not present is ignored.
         */
        public void removeTarget(com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Target target) {
            targets.remove(target);
            implTargets.remove(target);
        }

        /**
         * The signature alone, which is also what InvocationImpl.toString shows for each callsite.
         */
        public String toString() { return methodSignature; }
    }

    public class CallsitesImpl extends PatternElemImpl.PatternElemsImpl
                               implements com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Callsites {
        CallsitesImpl(Enumeration callsites) { super(callsites); }
        public com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Callsite nextCallsite() {
            return (com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Callsite) nextElement();
        }
    }

    public abstract class InstructionImpl extends PatternElemImpl implements com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Instruction {
        InstructionImpl(Element instructionElem) throws AssetLocatorException {
            super(instructionElem);
        }
        /**
         * Match test against a method id, implemented by invocations.
         */
        public abstract boolean isInstance(String mid);
    }

    public class InvocationImpl extends InstructionImpl implements com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Invocation {
        // XPATHs
        private static final String callsitetXPATH = "Callsite";
        private static final String targetDependenceXPATH = "TargetDependant";
        private static final String paramDependenceXPATH = "ParamDependant";

        private Vector callsites;
        /**
         * Stays null, not an empty array, when there are no ParamDependant children, and
         * getParamDependencies returns it as is.
         */
        private ParamDependenceImpl parameters[]= null;
        private TargetDependenceImpl target = null;
        private String uponInstructionName = null;
        /**
         * Null when there is no target dependence or when no earlier instruction carries the named
         * instruction.
         */
        private InstructionImpl uponInstruction = null;

        //  created without list of other instructions, cannot find uponInstruction
        InvocationImpl(Element invocationElem) throws AssetLocatorException {
           super(invocationElem);

           // only the first TargetDependant element is used
           Element[] targetElems = XPathUtil.getChildren(invocationElem, targetDependenceXPATH);
           int targetLength = targetElems.length;
           if (targetLength != 0) {
               target = new TargetDependenceImpl(targetElems[0]);
               uponInstructionName = target.getOnName();
           }
           Element[] paramElems = XPathUtil.getChildren(invocationElem, paramDependenceXPATH);
           int paramLength = paramElems.length;
           if (paramLength != 0) {
               parameters = new ParamDependenceImpl[paramLength];
               for (int i = 0; i < paramLength; i++)
                   parameters[i] = new ParamDependenceImpl(paramElems[i]);
           }

           Element[] callsiteElems = XPathUtil.getChildren(invocationElem, callsitetXPATH);
           int elemsLength = callsiteElems.length;
           callsites = new Vector(elemsLength);
           // Callsites keep document order.
           for (int i = 0; i < elemsLength; i++)
               callsites.add(new CallsiteImpl(callsiteElems[i]));
        }

        // created with list of other instructions, can find uponInstruction
        InvocationImpl(Element invocationElem, List otherInstructions) throws AssetLocatorException {
            // The base constructor runs first because it fills uponInstructionName, which the
            // lookup below needs.
            this(invocationElem);

            if (uponInstructionName != null) {
                // The list holds only the invocations built before this one, so a dependence can
                // point only backward; the first matching name wins.
                Iterator it = otherInstructions.iterator();
                while (it.hasNext()) {
                    // The cast holds because the sequence only ever puts InvocationImpl objects in
                    // this list.
                    InvocationImpl inst = (InvocationImpl)it.next();
                    if (inst.getName().equals(uponInstructionName)) {
                        uponInstruction = inst;
                        break;
                    }
                }
            }
        }

        public String getUponInstructionName() { return uponInstructionName; }

        public com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Instruction getUponInstruction() {
            return uponInstruction;
        }

        public com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.ParamDependence[] getParamDependencies() { return parameters; }
        public com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Callsites getCallsites() { return new CallsitesImpl(callsites.elements()); }

        /**
         * Matches if any of its callsites matches the method id; with no callsites it never
         * matches.
         */
        public boolean isInstance(String mid) {
            for (int i = 0; i < callsites.size(); i++)
                if (((CallsiteImpl)callsites.elementAt(i)).isInstance(mid))
                    return true;
            return false;
        }

        public String toString() {
            return callsites.toString();
        }
    }

    public class InstructionsSequenceImpl extends PatternElemImpl {
        // xpaths
        private static final String invocationXPATH = "Invocation";

        private Vector instructions;

        InstructionsSequenceImpl(Element instSequenceElem) throws AssetLocatorException {
            super(instSequenceElem);

            Element[] instructionElems = XPathUtil.getChildren(instSequenceElem, invocationXPATH);
            instructions = new Vector(instructionElems.length);
            for (int i = 0; i < instructionElems.length; i++)
                instructions.add(new InvocationImpl(instructionElems[i], instructions));
        }

        com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.InstructionsSequence getInstructionsSequence() {
            // A new enumeration on each call, so callers can walk the sequence any number of
            // times.
            return new InstSeqEnumeration(getName(), instructions.elements());
        }

        /**
         * Returns the internal vector itself, so changes made by callers alter the pattern.
         */
        List getInstructionsList() { return instructions; }

        class InstSeqEnumeration extends PatternElemImpl.PatternElemsImpl
                                    implements com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.InstructionsSequence {
            /**
             * Carries the sequence's name so that the enumeration can report it through getName.
             */
            private String name;
            InstSeqEnumeration(String name, Enumeration instSequence) {
                super(instSequence);
                this.name = name;
            }
            public com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Instruction nextInstruction() {
                return (com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.Instruction) nextElement();
            }
            public String getName() { return name; }
        }

        public String toString() {
            return instructions.toString();
        }
    }

    /**
     * Creates an implementation of java Pattern from a pattern definition element.
     *
     * @param javaPatternInfoElem    the pattern definition element.
     * @exception JavaProcessorException
     */
    PatternImpl(Element javaPatternInfoElem) throws AssetLocatorException {
        // The pattern's name is read from the given element, whichever of the two accepted shapes
        // it has.
        super(javaPatternInfoElem);
        try {
            // The element may be the InstructionsSequence itself or a parent holding exactly one
            // such child; zero children or several are rejected.
            if (javaPatternInfoElem.getTagName().compareTo(instructionsSequenceXPATH) == 0)
                instSequence = new InstructionsSequenceImpl(javaPatternInfoElem);
            else {
                Element[] instSequenceElems = XPathUtil.getChildren(javaPatternInfoElem, instructionsSequenceXPATH);
                if (instSequenceElems.length != 1)
                    throw new JavaProcessorException(MsgMgr.dmh7411e());
                instSequence = new InstructionsSequenceImpl(instSequenceElems[0]);
            }
        } catch (AssetLocatorException e) {
            // An AssetLocatorException raised while parsing is rethrown, wrapped with a general
            // pattern-definition error message.
            throw new JavaProcessorException(MsgMgr.dmh7410e(), e);
        }
    }

    public com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern.InstructionsSequence getInstructionsSequence() {
        return instSequence.getInstructionsSequence();
    }

    public List getInstructionsList() {
        return instSequence.getInstructionsList();
    }

    public String toString() {
        return instSequence.toString();
    }
}
